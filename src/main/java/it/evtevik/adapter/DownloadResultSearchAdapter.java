/*
 * Shows downloadable books in the download row layout, each row with title, HTML-rendered
 * description and author. getView reads from itemList, which starts as the list passed in and can
 * be replaced through setItemList. searchlist holds a copy of the original contents.
 */
package it.evtevik.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.evtevik.classes.ResultList;

import java.util.ArrayList;
import java.util.List;

import evtevik.it.libroarlatolions.R;

public class DownloadResultSearchAdapter extends ArrayAdapter<ResultList> 
{
	Context context;
	private List<ResultList> itemList;
	private List<ResultList> searchlist;
	private static LayoutInflater inflater = null;
	
	public DownloadResultSearchAdapter(Context context, ArrayList<ResultList> items){
		super(context, android.R.layout.simple_list_item_1, items);
		this.itemList = items;
		this.context = context;
		inflater= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.searchlist = new ArrayList<ResultList>();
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
	public ResultList getItem(int position) {
		if(itemList != null)
			return itemList.get(position);
		else
			return null;
	}
	@Override
	public long getItemId(int position) {
		// The id follows ResultList's hashCode, not the row position.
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
				// A recycled row keeps its inflated layout and only has its three texts
				// overwritten below.
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				vi = inflater.inflate(R.layout.download_item_list, null);
			}
		        
			ResultList localeListItem = itemList.get(position);
		    TextView titolo= (TextView)vi.findViewById(R.id.item_title); 
		    titolo.setText(localeListItem.getTitolo());
		       
		    TextView subtitolo = (TextView)vi.findViewById(R.id.item_subtitle);
		    // A missing description becomes the empty string, so Html.fromHtml always gets a
		    // non-null input and the subtitle shows blank.
		    String des = "";
		    if(localeListItem != null){
		    	if(localeListItem.getDescrizione() != null)
		    		des = localeListItem.getDescrizione();
		    }
		    // HTML tags in the description, such as bold or line breaks, are rendered as styled
		    // text.
		    CharSequence sDescrizione = Html.fromHtml(des);
		    subtitolo.setText(sDescrizione);	    	    
		    
		    TextView autore = (TextView)vi.findViewById(R.id.item_author);
		    autore.setText(localeListItem.getAutore());
		        
		    if(titolo.getText().equals(null))
		    	return null; //se titolo è nullo, non ritorno nulla
		    else
		    	return vi;			
		}	
	
	
	public List<ResultList> getItemList() {
		return itemList;
	}
	/**
	 * Swapping the list does not refresh the view; call notifyDataSetChanged afterwards.
	 */
	public void setItemList(ArrayList<ResultList> itemList) {
		this.itemList = itemList;
	}


}
