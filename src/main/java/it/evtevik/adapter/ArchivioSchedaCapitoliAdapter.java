/*
 * Lists a book's chapters, one row per chapter, each labelled with a localized chapter word and a
 * number taken from the chapter's file name. It keeps the passed list for display and stores a
 * copy of its contents in searchlist.
 */
package it.evtevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.evtevik.classes.ResultListCapitolo;

import java.util.ArrayList;
import java.util.List;

import evtevik.it.libroarlatolions.R;

public class ArchivioSchedaCapitoliAdapter extends ArrayAdapter<ResultListCapitolo> 
{
	Context context;
	private List<ResultListCapitolo> itemList;
	private List<ResultListCapitolo> searchlist;
	
	public ArchivioSchedaCapitoliAdapter(Context context, ArrayList<ResultListCapitolo> items){
		super(context, android.R.layout.simple_list_item_1, items);
		this.itemList = items;
		this.context = context;
		this.searchlist = new ArrayList<ResultListCapitolo>();
	    this.searchlist.addAll(items);
	}
	
	@Override
	public int getCount() {
		if(itemList != null)
			return itemList.size();
		else
			return 0;
	}
	@Override
	public ResultListCapitolo getItem(int position) {
		if(itemList != null)
			return itemList.get(position);
		else
			return null;
	}
	@Override
	public long getItemId(int position) {
		// The id is the chapter object's hashCode, not its position.
		if(itemList != null)
			return itemList.get(position).hashCode();
		else
			return 0;
	} 
	
	@Override
	 public View getView(int position, View convertView, ViewGroup parent) 
	 {
		View vi = convertView;
	    if(convertView==null)
	    {
	    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	vi = inflater.inflate(R.layout.archivio_item_list, null);
	    }
	        
	    ResultListCapitolo localeListItem = itemList.get(position);
	    TextView titolo= (TextView)vi.findViewById(R.id.item_title); 
        // The label is the text after the last underscore, with ".mp3" and ".m4a" removed. For
        // "libro_capitolo_07.mp3" this gives "07", shown as the label_capitolo string, a space and
        // "07". A name with no underscore keeps its whole text, since lastIndexOf returns -1 and
        // the substring starts at 0.
        titolo.setText(this.context.getString(R.string.label_capitolo) + " " + localeListItem.getTitolo().substring(localeListItem.getTitolo().lastIndexOf("_") +1).replaceAll(".mp3", "").replaceAll(".m4a", ""));	        
	        
	    if(titolo.getText().equals(null))
	    	return null; //se titolo è nullo, non ritorno nulla
	    else
	    	return vi;				
	 }	 
	
	public List<ResultListCapitolo> getItemList() {
		return itemList;
	}
	public void setItemList(ArrayList<ResultListCapitolo> itemList) {
		this.itemList = itemList;
	}
}
