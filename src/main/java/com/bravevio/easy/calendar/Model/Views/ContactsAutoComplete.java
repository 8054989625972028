/*
 * Suggests contact entries of the form "Name <email>" while the user types a list of recipients
 * split by a separator. performFiltering keeps everything up to the last separator in previous and
 * filters only on the fragment after it. replaceText then rebuilds the text as previous, the
 * chosen entry and a new separator. The nested adapter runs each filter pass as a query against
 * the contacts Email provider and renders each row through convertToString.
 */
package com.bravevio.easy.calendar.Model.Views;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CursorAdapter;
import android.widget.Filterable;
import android.widget.TextView;

public class ContactsAutoComplete extends AutoCompleteTextView
{

	private String previous = "";
	/**
	 * Static, so setSeperator on any instance changes the separator for every instance.
	 */
	public static String seperator = ", ";
	/**
	 * Order matters: convertToString reads index 1 as the name and index 2 as the address.
	 */
	private static final String[] PEOPLE_PROJECTION = new String[] {
        ContactsContract.CommonDataKinds.Email._ID,
        ContactsContract.Data.DISPLAY_NAME,
        ContactsContract.CommonDataKinds.Email.DATA
	};
	
	
	public ContactsAutoComplete(Context context, AttributeSet attr, int defStyle)
	{
		super(context, attr, defStyle);
		// AutoCompleteTextView treats values below 1 as 1, so suggestions start from the first
		// character.
		setThreshold(0);
		setUpContacts();
	}

	public ContactsAutoComplete(Context context, AttributeSet attr)
	{
		super(context, attr);
		setThreshold(0);
		setUpContacts();
	}
	
	public ContactsAutoComplete(Context c)
	{
		super(c);
		setThreshold(0);
		setUpContacts();
	}
	
	@Override
	protected void performFiltering(CharSequence text, int keyCode) {
		// With ", " as separator, "Ann <a@x>, bo" has it at index 9, so previous becomes "Ann
		// <a@x>, " and loc is 10, leaving " bo"; the query later trims the leading space.
		String filterText = text.toString().trim();
		// If we have a seperator, get the last part
		// after the seperator and filter on that
		int sepIndex = filterText.lastIndexOf(getSeperator());
		previous = sepIndex < 0 ? "" : filterText.substring(0,
				Math.min(filterText.length(), sepIndex + 2));
		int loc = Math.min(filterText.length(), filterText.lastIndexOf(getSeperator()) + 1);
		filterText = filterText.substring(loc);

		// An empty fragment skips filtering, so the suggestion list is not refreshed for it.
		if (!TextUtils.isEmpty(filterText) )
			super.performFiltering(filterText, keyCode);

	}
	

	@Override
	protected void replaceText(CharSequence text)
	{
		// previous comes from the last performFiltering run, which keeps the earlier entries in
		// front of the chosen one.
		super.replaceText(previous + text + getSeperator());
	}


	public String getSeperator()
	{
		return seperator;
	}


	public void setSeperator(String seperator)
	{
		ContactsAutoComplete.seperator = seperator;
	}


	private void setUpContacts()
	{
		
		// The adapter starts with no cursor, so rows appear only once a filter pass returns one.
		ContactListAdapter adapter = new ContactListAdapter(
				getContext(), null);
		setAdapter(adapter);
	}
	
	
	public static class ContactListAdapter extends CursorAdapter 
	implements Filterable
	{
		private final ContentResolver mContent;

		public ContactListAdapter(Context context, Cursor cursor) {
			super(context, cursor, false);
			mContent = context.getContentResolver();
		}
		
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) 
		{
			final LayoutInflater inflater = LayoutInflater.from(context);
			final TextView view = (TextView) inflater.inflate(
					android.R.layout.simple_dropdown_item_1line, parent, false);
			view.setText(convertToString(getCursor()));
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			final TextView tv = (TextView) view;
			final String text = convertToString(cursor);
			tv.setText(text);
		}
		
		@Override
		public String convertToString(Cursor cursor) {
			// This string is both the dropdown label and the text inserted on selection.
			return cursor.getString(1) + " <" + cursor.getString(2) + ">";
		}

		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {

			// A provider set on the adapter replaces the default query.
			if (getFilterQueryProvider() != null) 
			{
				return getFilterQueryProvider().runQuery(constraint);
			}
			StringBuilder buffer = null;
			String[] args = null;
			if (constraint != null) {
				CharSequence filter = constraint.toString().trim();
				buffer = new StringBuilder();
				// SQLite GLOB is case-sensitive, so both columns and the pattern are upper-cased;
				// "bo" becomes "BO*", a prefix match on the name or the address.
				buffer.append("UPPER(");
				buffer
						.append(ContactsContract.Data.DISPLAY_NAME);
				buffer.append(") GLOB ?");
				buffer.append(" OR ");
				buffer.append("UPPER(").append(ContactsContract.CommonDataKinds.Email.DATA).append(") GLOB ?");
				args = new String[] {
						filter.toString().toUpperCase() + "*",
						filter.toString().toUpperCase() + "*"  };
			}
			// A null constraint leaves selection and args null, which returns every email row.
			return mContent.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
					PEOPLE_PROJECTION,
					buffer == null ? null : buffer.toString(), args,
					null);
		}
	}

}
