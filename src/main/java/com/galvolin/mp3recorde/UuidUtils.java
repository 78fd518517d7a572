/*
 * Returns a random UUID as 32 hex characters by removing its four hyphens.
 */
package com.galvolin.mp3recorde;

import java.util.UUID;

public class UuidUtils {

	/**
	 * 产生32位UUID
	 */
	public static String generateUuid() {
		final UUID uuid = UUID.randomUUID();
		return uuid.toString().replaceAll("-", "");
	}

}
