/*
 * Lists stored books as rows, each with a title and a delete button. Tapping the title opens the
 * chapter screen for that book, with its details passed as extras. Tapping delete asks for
 * confirmation; on yes it deletes the book through ResultList, removes it from the shown list and
 * refreshes the rows. The adapter works on the list it was given, so a caller holding that list
 * sees the removals.
 */
package it.evtevik.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import it.evtevik.classes.ResultList;
import it.evtevik.lions.ArchivioSchedaCapitoliActivity;

import java.util.ArrayList;
import java.util.List;

import evtevik.it.libroarlatolions.R;

public class ArchivioListFilterResultAdapter extends BaseAdapter 
{
	private static final String TAG = "ArchivioListFilterResultAdapter";
    Context context;
	private List<ResultList> itemList;
	private static LayoutInflater inflater = null;
	/**
	 * Set to this in the constructor; the confirm listener refreshes the list through it.
	 */
	private ArchivioListFilterResultAdapter arrayAdapter ;
	
	/**
	 * Caches the row's title and delete button so recycled rows skip findViewById.
	 */
	class ViewHolder {
        TextView text;
        Button button;
    }
	
	public ArchivioListFilterResultAdapter(Context context, List<ResultList> localeListItems){
		this.context = context;
		this.itemList = localeListItems;
		this.arrayAdapter = this ;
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
	    public View getView(final int position, View convertView, ViewGroup parent) 
	    {       
	        final ViewHolder holder;
	        final ResultList localeListItem = itemList.get(position); 
	        View vi=convertView;
	        
	        if (convertView == null)
	        {
				// The cast requires the context to be an Activity; a plain Context would throw
				// ClassCastException here.
				vi = ((Activity) context).getLayoutInflater().inflate(R.layout.archivio_item_list_filter, parent, false);
	            holder = new ViewHolder();
	            holder.text = (TextView) vi.findViewById(R.id.item_title);
	            holder.button = (Button) vi.findViewById(R.id.item_delete);
	            // Keeping the button non-focusable lets the list row still receive its item
	            // clicks, while setClickable keeps the button's own clicks.
	            holder.button.setFocusable(false);
	            holder.button.setClickable(true);
	            vi.setTag(holder);
	        }
	        else
	        {
	            holder = (ViewHolder) vi.getTag();
	        }
	        // The text and both listeners are bound on every call, so a recycled row acts on
	        // the item and position it now shows.
	        holder.text.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						goArchivioSchedaCapitoli(localeListItem);
						
					}
				});
	        holder.text.setText(localeListItem .getTitolo());
	        holder.button.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) 
					{
						Log.d(TAG, "Delete Button Clicked**********");
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						// Dialog strings are looked up by resource name at run time through
						// getIdentifier; a missing name yields id 0, and getString then throws.
						builder.setTitle(context.getResources().getString(context.getResources().getIdentifier("cancella_libro", "string", context.getPackageName()))); 
						builder.setMessage(context.getResources().getString(context.getResources().getIdentifier("are_you_sure_to_delete_book", "string", context.getPackageName())) +" \""+ localeListItem.getTitolo() +"\"" + " ?")
						       .setCancelable(false)
						       .setPositiveButton(context.getResources().getString(context.getResources().getIdentifier("dialog_segnalibro_yes", "string", context.getPackageName())), new DialogInterface.OnClickListener() {
						           public void onClick(final DialogInterface dialog, final int id) 
						           {                   
						        	   // The book is deleted first, then the row at the captured
						        	   // position is removed. That position is the one bound when
						        	   // this row was last drawn, so for a row drawn at index 2
						        	   // the third element is removed.
						        	   ResultList.deleteLibro(localeListItem);	
						        	   
						        	   itemList.remove(position);
						               arrayAdapter.notifyDataSetChanged();
						           }
						       })
						       .setNegativeButton(context.getResources().getString(context.getResources().getIdentifier("dialog_segnalibro_no", "string", context.getPackageName())), new DialogInterface.OnClickListener() 
						       {
						           public void onClick(final DialogInterface dialog, final int id) 
						           {
						                dialog.cancel();
						            }                   
						       });
							AlertDialog alert = builder.create();      
						    alert.show();
						
					}
				});
	        	        
	        if(!holder.text.getText().equals(null))
	            return vi;
	        else
	            return null;
	            
	    }
	 
	private void goArchivioSchedaCapitoli(ResultList localeListItem) 
	{
		Log.d(TAG, "clickDebuggoArchivioSchedaCapitoli");		
		Bundle mBundle  = new Bundle();
		
		// Five fields are passed by key: titolo, autore, materia (taken from the subcategory),
		// lingua and link.
		mBundle.putString("titolo", localeListItem.getTitolo());
		mBundle.putString("autore", localeListItem.getAutore());
		mBundle.putString("materia", localeListItem.getSottocategoria());
		mBundle.putString("lingua", localeListItem.getLingua());
		mBundle.putString("link", localeListItem.getLink());
		
		Intent intent_SchedaCapitoli = new Intent();
		intent_SchedaCapitoli.putExtras(mBundle);
		intent_SchedaCapitoli.setClass(context, ArchivioSchedaCapitoliActivity.class);
		// If a chapter screen is already in the task, REORDER_TO_FRONT moves it to the front
		// instead of creating another; it then receives this intent's extras through onNewIntent.
		intent_SchedaCapitoli.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);		
		context.startActivity(intent_SchedaCapitoli);
		
	}
	
	public List<ResultList> getItemList() {
		return itemList;
	}
	/**
	 * Replaces the list reference without notifying; the caller must refresh the view.
	 */
	public void setItemList(ArrayList<ResultList> itemList) {
		this.itemList = itemList;
	}
}
