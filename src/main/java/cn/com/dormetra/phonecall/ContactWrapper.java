/*
 * Holds only a shared, synchronized set of contact ids; iterating over it still needs a lock on
 * the set itself.
 */
package cn.com.dormetra.phonecall;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

/**
 * Wraps a contact for the contact lists. Holds the ids of the contacts known to come from the
 * enterprise address book (filled by EnterpriseAddBookManager).
 */
public class ContactWrapper {

    public static Collection<Long> enterpriseContactIds = Collections.synchronizedSet(new HashSet<Long>());
}
