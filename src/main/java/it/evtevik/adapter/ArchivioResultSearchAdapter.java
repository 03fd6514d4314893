/*
 * Shows search results as book rows and filters them by one field chosen by a key string. The key
 * given to the constructor decides which field is shown as the row's title. The key given to the
 * first getFilter call decides which field the search matches; both recognise gratis, titolo,
 * autore, materia and lingua. archivioLibero picks between a compact row with only the title and a
 * download row that also shows description and author. The filter searches a copy taken at
 * construction and replaces itemList with the matches.
 */
package it.evtevik.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import it.evtevik.classes.ResultList;

import java.util.ArrayList;
import java.util.List;

import evtevik.it.libroarlatolions.R;

public class ArchivioResultSearchAdapter extends ArrayAdapter<ResultList> 
{
	Context context;
	private List<ResultList> itemList;
	private List<ResultList> searchlist;
	/**
	 * When false, rows use the download layout, and getView fills the subtitle and author views,
	 * which it looks up only in that case.
	 */
	private boolean archivioLibero;
	private static LayoutInflater inflater = null;
	private ResultFilter filter;
	private String titoloFiltro;
	
	public ArchivioResultSearchAdapter(Context context, ArrayList<ResultList> items, boolean archivioLibero, String titoloFiltro){
		super(context, android.R.layout.simple_list_item_1, items);
		this.archivioLibero = archivioLibero;
		this.itemList = items;
		this.context = context;
		this.titoloFiltro = titoloFiltro;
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
	    	// The layout is fixed when the row is first inflated; a recycled row keeps whichever
	    	// layout it was created with.
	    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	if(!this.archivioLibero)
	    		vi = inflater.inflate(R.layout.download_item_list, null);
	    	else
	    		vi = inflater.inflate(R.layout.archivio_item_list, null);
	    }
	     
	    ResultList localeListItem = itemList.get(position);
	    TextView titolo= (TextView)vi.findViewById(R.id.item_title); 
        
		// gratis and titolo both show the title; with autore the row shows the author instead,
		// with materia the subcategory and with lingua the language. An unknown key sets no text.
		if(this.titoloFiltro.equals("gratis") || this.titoloFiltro.equals("titolo") || this.titoloFiltro.equals(null))
			titolo.setText(localeListItem.getTitolo());
		else if(this.titoloFiltro.equals("autore"))
			titolo.setText(localeListItem.getAutore());
		else if(this.titoloFiltro.equals("materia"))
			titolo.setText(localeListItem.getSottocategoria());
		else if(this.titoloFiltro.equals("lingua"))
			titolo.setText(localeListItem.getLingua());
	   
	    
	    if(!this.archivioLibero)
	    {
	    	TextView subtitolo = (TextView)vi.findViewById(R.id.item_subtitle);
	    	// The description is parsed as HTML so markup shows as styled text instead of raw
	    	// tags.
	    	CharSequence sDescrizione = Html.fromHtml(localeListItem.getDescrizione());
	    	subtitolo.setText(sDescrizione);
	    				
			TextView autore = (TextView)vi.findViewById(R.id.item_author);
		 	autore.setText(localeListItem.getAutore());
	    }
	        
	    if(titolo.getText().equals(null))
	    	return null; //se titolo è nullo, non ritorno nulla
	    else
	    	return vi;
				
	}
	
	/**
	 * Only the first call builds the filter; its key is kept and later arguments are ignored.
	 */
	public Filter getFilter(String titoloFiltro) {
        if (filter == null){
        	filter = new ResultFilter(titoloFiltro);
        }
        return filter;
    }
	
	public List<ResultList> getItemList() {
		return itemList;
	}
	/**
	 * Replaces the shown list only; searchlist still holds the constructor's items, so a later
	 * search runs over those.
	 */
	public void setItemList(ArrayList<ResultList> itemList) {
		this.itemList = itemList;
	}
	
	private class ResultFilter extends Filter
    {
        private String fieldFilter;
		
		public ResultFilter(String titolo)
		{
			this.fieldFilter = titolo;
		}

		@Override
        protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                //If there's nothing to filter on, return the original data for your list
                if(constraint == null || constraint.length() == 0)
                {
                    results.values = searchlist;
                    results.count = searchlist.size();
                }
                else
                {
                    List<ResultList> nItemsList = new ArrayList<ResultList>();

                    // Each row is tested against one field: autore, materia (the subcategory) or
                    // lingua when the key is neither gratis nor titolo, otherwise the title. With
                    // key lingua and constraint "it", a row whose language is "Italiano" matches,
                    // because both sides are upper-cased before contains.
                    for(ResultList localeListRow : searchlist)
                    {
                    	// A key outside the five known ones adds no rows, so the result is empty.
                    	if(!this.fieldFilter.equals("gratis") && !this.fieldFilter.equals("titolo"))
                    	{
                    		if(this.fieldFilter.equals("autore"))
                    		{
                    			if(localeListRow.getAutore().toUpperCase().contains(constraint.toString().toUpperCase()))
                    				nItemsList.add(localeListRow);
                    		}
                    		else if(this.fieldFilter.equals("materia"))
                    		{
                    			if(localeListRow.getSottocategoria().toUpperCase().contains(constraint.toString().toUpperCase()))
                    				nItemsList.add(localeListRow);
                    		}
                    		else if(this.fieldFilter.equals("lingua"))
                    		{
                    			if(localeListRow.getLingua().toUpperCase().contains(constraint.toString().toUpperCase()))
                    				nItemsList.add(localeListRow);
                    		}
                    	}
                    	else if(this.fieldFilter.equals("gratis") || this.fieldFilter.equals("titolo"))
                    	{
                    		if(localeListRow.getTitolo().toUpperCase().contains(constraint.toString().toUpperCase()))
                            {
                    			nItemsList.add(localeListRow);
                            }
                    	}
                    }

                    results.values = nItemsList;
                    results.count = nItemsList.size();

                }
                return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) 
        {
                // An empty result leaves itemList unchanged and only invalidates the view; a
                // non-empty one replaces itemList, which getCount and getView then read.
                if (results.count == 0)
                        notifyDataSetInvalidated();
                else 
                {
                    itemList = (List<ResultList>) results.values;
                    notifyDataSetChanged();
                }
          }
    }
}
