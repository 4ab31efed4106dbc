/*
 * Shows one image per drawable id in FrameResources.cvwFrameIds, in array order, using the
 * list_item layout. Each tap is reported as its adapter position to the ItemClickListener given at
 * construction.
 */
package com.daldelia.omkar.photoframes.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daldelia.omkar.photoframes.R;
import com.daldelia.omkar.photoframes.util.FrameResources;

public class FrameListAdapter extends RecyclerView.Adapter<FrameListAdapter.FrameListHolder>{

    private ItemClickListener listener;

    public FrameListAdapter(ItemClickListener listener){
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the static id array, so the rows change only if that array
        // changes and the adapter is then notified.
        return FrameResources.cvwFrameIds.length;
    }

    @Override
    public FrameListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(FrameListHolder holder, int position) {
        bindItem(holder, position);
    }

    public interface ItemClickListener{
        void onItemClick(int pos);
    }

    public void bindItem(FrameListHolder holder, int position){
        // The position indexes the same array the count comes from, so every bound row stays in
        // range.
        holder.imageView.setImageResource(FrameResources.cvwFrameIds[position]);
    }

    public FrameListHolder createHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.list_item, parent, false);
        return new FrameListHolder(view);
    }

    public class FrameListHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView imageView;

        public FrameListHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageview);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The listener gets the item's current adapter position, not its drawable id.
            listener.onItemClick(getAdapterPosition());
        }
    }

}
