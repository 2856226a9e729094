/*
 * Binds each category's icon, label, label color and new-item badge to a grid cell. Icons come
 * from the array passed in, while text, color and badge count are read by position from
 * MainMenuActivity.categoryHolder. That holder must therefore exist and be in the same order as
 * the icon array. Cells are recycled, with their child views cached in a ViewHolderItem stored as
 * the view's tag.
 */
package com.zalvevia.diygallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class MenuAdapter extends ArrayAdapter<Integer>{
	
	
	private final Context context;
	private final Integer[] values;

	public MenuAdapter(Context context, int layout, Integer[] values)
	{
		super(context, layout, values);
		this.context = context;
		this.values = values;
	}
	
	/**
	 * Caches the three child views so that recycled cells skip findViewById.
	 */
	static class ViewHolderItem
	{
        ImageView imageItem;
        TextView textItem;
        TextView textNotificationItem;
    }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolderItem viewHolder;
		
		// A layout is inflated only when there is no recycled view to reuse.
		if (convertView == null)
		{
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.menu_row_layout, parent, false);
            viewHolder = new ViewHolderItem();
            viewHolder.imageItem = convertView.findViewById(R.id.icon);
            viewHolder.textItem = convertView.findViewById(R.id.text);                        
            viewHolder.textNotificationItem = convertView.findViewById(R.id.notification);          
            convertView.setTag(viewHolder); 
        }
        else 
        {
            viewHolder = (ViewHolderItem)convertView.getTag();
        }
		
		viewHolder.imageItem.setImageResource(values[position]);
		
		viewHolder.textItem.setText(MainMenuActivity.categoryHolder.getTextID(position));
		viewHolder.textItem.setTextColor(context.getResources().getColor(MainMenuActivity.categoryHolder.getColorID(position)));
		
		// A count of 5 shows +5. The else branch must hide the badge, because a recycled cell may
		// still show one. INVISIBLE keeps the badge's space in the cell.
		if(MainMenuActivity.categoryHolder.getnewItems(position) > 0 )
		{
			viewHolder.textNotificationItem.setVisibility(View.VISIBLE);
			viewHolder.textNotificationItem.setText("+" + MainMenuActivity.categoryHolder.getnewItems(position));
		}
		else
		{
			viewHolder.textNotificationItem.setVisibility(View.INVISIBLE);
		}		
		
		return convertView;
	}
}
