/*
 * Shows the device's contacts that have a postal address, sorted by display name and grouped under
 * sticky first-letter headers, and hands the tapped address back to the host. onViewCreated
 * prepares the list view and its tap handler. onActivityCreated runs after it, reads the contacts
 * provider into contactAddresss and attaches the adapter. Because the adapter holds that same
 * list, the row index passed to the tap handler points into the list that supplied the row. A tap
 * pops this fragment off the back stack and broadcasts the address to the parent container.
 */
package com.jalrazo.android.aaamaps.controller.fragment.contacts;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrazo.android.aaamaps.controller.fragment.ToolBarDialogFragment;
import com.jalrazo.android.aaamaps.controller.fragment.bottommenubar.BottomMenuFragment;
import com.jalrazo.android.aaamaps.model.contacts.ContactAddress;
import com.jalrazo.android.aaamapsv2.R;

import java.util.LinkedList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ContactsFragment extends ToolBarDialogFragment {

  public static final String CONTACTS_FRAGMENT_TAG = "frag_contacts";
  /**
   * Serves both as the broadcast message name and as the Bundle key that carries the chosen
   * address string.
   */
  public static String ADDRESS_FROM_CONTACTS = "ADDRESS_FROM_CONTACTS";

  /**
   * titleTag becomes the fragment tag, and title is stored for the base class under the "title"
   * argument.
   */
  public static ContactsFragment newInstance(String titleTag, String title) {
    ContactsFragment contactsFragment = new ContactsFragment();
    contactsFragment.setFragTag(titleTag);
    contactsFragment.putArg("title", title);
    return contactsFragment;
  }

  StickyListHeadersListView stickyListHeadersListView;
  StickyListListAdapter stickyListListAdapter;
  /**
   * Appended to once per onActivityCreated and shared by reference with the adapter.
   */
  public List<ContactAddress> contactAddresss = new LinkedList<>();

  @Override
  protected int getInjectedLayoutResId() {
    return R.layout.fragment_contacts;
  }

  @Override
  protected View getInjectedLayoutView(LayoutInflater inflater, View layout) {
    return null;
  }

  @Override
  protected String getConcreteClassName() {
    return ContactsFragment.class.getSimpleName();
  }

  @Override
  protected int getMenuPosition() {
    // NO_POSITION (-1) matches none of the bottom bar positions.
    return BottomMenuFragment.NO_POSITION;
  }

  @Override
  protected boolean actionNavigationCallback() {
    return false;
  }

  @Override
  protected void actionButtonCallback(ActionButtonEnum actionButtonEnum) {

  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    stickyListHeadersListView = (StickyListHeadersListView) view.findViewById(R.id.stickyListView);
    // The empty view takes the list's place while the list has no rows.
    stickyListHeadersListView.setEmptyView(view.findViewById(R.id.emptyContactList));
    stickyListHeadersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The fragment is popped before the broadcast is sent. The address is read from
        // contactAddresss using the tapped row index.
        popMeOffBackStack();
        // Sending message broadcast up our chain
        Bundle bundle = new Bundle();
        bundle.putString(ADDRESS_FROM_CONTACTS, contactAddresss.get(i).getAddress());
        sendMessageBundleBroadcastToParentContainer(ADDRESS_FROM_CONTACTS, bundle);
      }
    });

  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Queries postal-address data rows, one per address, so a contact with two addresses appears
    // twice.
    Uri uri = ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI;
    String[] projection = new String[]{
        ContactsContract.CommonDataKinds.StructuredPostal._ID,
        ContactsContract.CommonDataKinds.StructuredPostal.LOOKUP_KEY,
        ContactsContract.CommonDataKinds.StructuredPostal.DISPLAY_NAME,
        ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
    };

    // COLLATE LOCALIZED ASC sorts names by the device locale. This keeps rows with the same first
    // letter next to each other, so each letter forms one contiguous header group.
    Cursor people = getActivity().getContentResolver().query(uri, projection, null, null, ContactsContract.CommonDataKinds.StructuredPostal.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
    // On an empty cursor, moveToFirst leaves it after the last row, so the loop body never runs
    // and the list stays empty.
    people.moveToFirst();
    while ( !people.isAfterLast() ) {
      contactAddresss.add(new ContactAddress(people.getString(people.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.DISPLAY_NAME)),
          people.getString(people.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS))));
      people.moveToNext();
    }
    people.close();

    // Both pieces are ready at this point: the list view was set in onViewCreated and the data was
    // read just above.
    stickyListListAdapter = new StickyListListAdapter(getActivity(), contactAddresss);
    stickyListHeadersListView.setAdapter(stickyListListAdapter);
  }

  public class StickyListListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private class ContactsViewHolder {
      TextView textName;
      TextView textAddress;
    }

    LayoutInflater layoutInflater;
    private Context context;
    List<ContactAddress> contactAddresss;

    public StickyListListAdapter(Context context, List<ContactAddress> contactAddresss) {
      this.context = context;
      layoutInflater = LayoutInflater.from(this.context);
      this.contactAddresss = contactAddresss;
    }

    @Override
    public int getCount() {
      return contactAddresss.size();
    }

    @Override
    public Object getItem(int position) {
      return contactAddresss.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ContactsViewHolder holder;
      // Rows are recycled. A new row inflates the layout and builds a holder, while a reused row
      // gets its holder back from the tag stored below.
      if (convertView == null) {
        // cell-wide
        convertView = layoutInflater.inflate(R.layout.contact_list_address_row, parent, false);
        holder = new ContactsViewHolder();
        // text
        holder.textName = (TextView) convertView.findViewById(R.id.txtContactName);
        holder.textAddress = (TextView) convertView.findViewById(R.id.txtContactAddress);
      } else {
        holder = (ContactsViewHolder) convertView.getTag();
      }
      // set the text
      holder.textName.setText(contactAddresss.get(position).getName());
      holder.textAddress.setText(contactAddresss.get(position).getAddress());
      // store holder
      convertView.setTag(holder);

      return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
      // Header views are inflated fresh on every call; convertView is not reused.
      View headerView = layoutInflater.inflate(R.layout.contact_list_group_header, parent, false);
      TextView firstLetter = (TextView) headerView.findViewById(R.id.txtContactFirstLetter);
      try {
        // Shows the upper-cased first character of the name. A null name is caught, and the header
        // text stays as the layout defines it.
        firstLetter.setText(String.valueOf(contactAddresss.get(position).getName().toUpperCase().charAt(0)));
      } catch (NullPointerException npe) {
        npe.printStackTrace();
      }
      return headerView;
    }

    @Override
    public long getHeaderId(int position) {
      String name = contactAddresss.get(position).getName();
      // Rows whose names share a lower-cased first character share a header. Example: "Alice" and
      // "adam" both give 'a', code 97, while a null name gives 0.
      return name == null ? 0 : name.toLowerCase().charAt(0);
    }

  }

}
