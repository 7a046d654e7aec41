/*
 * Runnable that reloads the list of the ContactListFragment held in its fragment field.
 */
package cn.com.dormetra.ui.fragment;

class ContactReloadTask implements Runnable
{
    ContactListFragment fragment;

    @Override
    public void run() {
        fragment.reloadContacts();
    }
}
