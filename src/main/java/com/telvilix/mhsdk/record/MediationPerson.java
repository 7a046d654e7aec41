/*
 * Declares an empty class with no fields, methods or constructors of its own.
 */
package com.telvilix.mhsdk.record;

public class MediationPerson {

}
