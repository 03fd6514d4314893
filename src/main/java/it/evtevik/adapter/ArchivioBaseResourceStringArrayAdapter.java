/*
 * Shows a list of AssociativeResourceArray items in the archive row layout, one row per item
 * showing its title. getCount, getItem, getItemId and getView all read the adapter's own itemList
 * reference. setItemList swaps that reference without notifying the list, so a caller must call
 * notifyDataSetChanged itself.
 */
package it.evtevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.evtevik.library.AssociativeResourceArray;

import java.util.ArrayList;
import java.util.List;

import evtevik.it.libroarlatolions.R;

public class ArchivioBaseResourceStringArrayAdapter extends ArrayAdapter<AssociativeResourceArray> {
	Context context;
	ArrayList<AssociativeResourceArray> itemList;
	private static LayoutInflater inflater = null;
	
	public ArchivioBaseResourceStringArrayAdapter(Context context, ArrayList<AssociativeResourceArray> itemlist){
		super(context, android.R.layout.simple_list_item_1, itemlist);
		this.context = context;
		this.itemList = itemlist;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}
	@Override
	public int getCount() {
		if(itemList != null)
			return itemList.size();
		else
			return 0;
	}
	@Override
	public AssociativeResourceArray getItem(int position) {
		if(itemList != null)
			return itemList.get(position);
		else
			return null;
	}
	@Override
	public long getItemId(int position) {
		// The id is the item's hashCode, so it depends on that class's hashCode and not on the row
		// position.
		if(itemList != null)
			return itemList.get(position).hashCode();
		else
			return 0;
	}
	
	 public View getView(int position, View convertView, ViewGroup parent) {
	        
			View vi=convertView;
	        
			// A fresh inflater is fetched from the context here instead of the static field;
			// recycled rows skip this and only get their title reset.
			if(convertView==null)
	            vi = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.archivio_item_list, null);	        	        

	        AssociativeResourceArray localeListItem = itemList.get(position) ;
	        
	        TextView titolo= (TextView)vi.findViewById(R.id.item_title); 
	        titolo.setText(localeListItem.getTitle());

	        return vi;
	    }
	
	public List<AssociativeResourceArray> getItemList() {
		return itemList;
	}
	public void setItemList(ArrayList<AssociativeResourceArray> itemList) {
		this.itemList = itemList;
	}
}
