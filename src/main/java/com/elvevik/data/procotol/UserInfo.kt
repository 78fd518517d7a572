/*
 * Declares an empty UserInfo class with no fields, constructor arguments or methods.
 */
package com.elvevik.data.procotol

class UserInfo
