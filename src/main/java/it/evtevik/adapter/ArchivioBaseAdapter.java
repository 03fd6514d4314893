/*
 * Shows a list of strings in a list view, one row per string, and narrows it by a case-insensitive
 * substring search. The constructor keeps the passed list as the shown data and copies its
 * contents into searchlist. The filter always searches that copy and, when it finds matches, swaps
 * the shown data for the result, so each new search starts from the full set and not from the last
 * result.
 */
package it.evtevik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import evtevik.it.libroarlatolions.R;

public class ArchivioBaseAdapter extends BaseAdapter {
    Context context;
	private List<String> data;
	private ArrayList<String> searchlist;
	/**
	 * Static, so shared by every instance; each constructor call replaces it with the inflater of
	 * its own context.
	 */
	private static LayoutInflater inflater = null;
	private ResultFilter filter;
	private String titoloFiltro;
	
	public ArchivioBaseAdapter(Context context, List<String> datas, String title){
		this.context = context;
		this.data = datas;
		inflater= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.titoloFiltro = title ;
	    // The contents are copied at construction, so searches still run over the full set after
	    // data has been replaced by a result.
	    this.searchlist = new ArrayList<String>();
	    this.searchlist.addAll(datas);
		
	}
	
	@Override
	public int getCount() {
		return data.size();

	}
	@Override
	public String getItem(int position) {
		if(data != null)
			return data.get(position);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
			View vi=convertView;
	        
			// A recycled row is reused as is; only its title text is rewritten below.
			if(convertView==null)
	            vi = inflater.inflate(R.layout.archivio_item_list, null);	
	        
	        TextView value = (TextView)vi.findViewById(R.id.item_title); 
	        value.setText(data.get(position));	        
	        
	        return vi;
	}
	
	/**
	 * The filter is created once; the argument of the first call is kept and later calls return
	 * that same filter whatever they pass.
	 */
	public Filter getFilter(String titoloFiltro) {
        if (filter == null){
        	filter = new ResultFilter(titoloFiltro);
        }
        return filter;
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
                    List<String> nItemsList = new ArrayList<String>();

                    for(String capitolo : searchlist)
                    {
                    	// Both sides are upper-cased, so "ros" matches "Rosa" and "ROSSO".
                    	if(capitolo.toUpperCase().contains(constraint.toString().toUpperCase()))
                        {
                    		nItemsList.add(capitolo);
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
                // With no match, data keeps its previous contents and the list is only told it is
                // invalid; otherwise the result list becomes data.
                if (results.count == 0)
                        notifyDataSetInvalidated();
                else 
                {
                    data = (List<String>) results.values;
                    notifyDataSetChanged();
                }
          }		
    }
}
