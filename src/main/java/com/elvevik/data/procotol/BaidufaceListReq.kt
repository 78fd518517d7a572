/*
 * Declares an empty class with no properties, constructor parameters or members.
 */
package com.elvevik.data.procotol

class BaidufaceListReq
