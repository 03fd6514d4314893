/*
 * Shows a list of FilterListElement entries in the archive row layout, one row per entry showing
 * its value. The overridden methods read only the adapter's own itemList field. The list is also
 * handed to ArrayAdapter, but setItemList replaces only the field.
 */
package it.evtevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.evtevik.models.FilterListElement;

import java.util.ArrayList;
import java.util.List;

import evtevik.it.libroarlatolions.R;

public class FilterAdapter extends ArrayAdapter{
	Context context;
	ArrayList<FilterListElement> itemList;
	private static LayoutInflater inflater = null;
	
	public FilterAdapter(Context context, ArrayList<FilterListElement> itemlist){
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
	public FilterListElement getItem(int position) {
		if(itemList != null)
			return itemList.get(position);
		else
			return null;
	}
	@Override
	public long getItemId(int position) {
		// The id is the element's hashCode, so rows holding equal elements share an id.
		if(itemList != null)
			return itemList.get(position).hashCode();
		else
			return 0;
	}
	
	 @Override
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	        
	        View vi=convertView;
	        // A new row is inflated only when none is recycled; either way its title is reset to
	        // the current element's value.
	        if(convertView==null)
	            vi = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.archivio_item_list, null);	        	        

	        FilterListElement localeListItem = itemList.get(position) ;
	        
	        TextView titolo= (TextView)vi.findViewById(R.id.item_title); 
	        titolo.setText(localeListItem.getValore());

	        return vi;
	    }	

	public List<FilterListElement> getItemList() {
		return itemList;
	}
	/**
	 * Does not notify the list view; refresh it after calling.
	 */
	public void setItemList(ArrayList<FilterListElement> itemList) {
		this.itemList = itemList;
	}
}
