/*
 * Shows one image per drawable id in FrameResources.cvwFrameIds as cells built from the grid_item
 * layout. Each tap goes to the SourceClickListener as the tapped adapter position. It differs from
 * FrameListAdapter only in its layout and listener type.
 */
package com.daldelia.omkar.photoframes.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daldelia.omkar.photoframes.R;
import com.daldelia.omkar.photoframes.util.FrameResources;

public class SourceAdapter extends RecyclerView.Adapter<SourceAdapter.FrameGridHolder>{

    private SourceClickListener listener;

    public SourceAdapter(SourceClickListener listener){
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The cell count is the length of the static id array, so every position bound below is a
        // valid index into it.
        return FrameResources.cvwFrameIds.length;
    }

    @Override
    public FrameGridHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(FrameGridHolder holder, int position) {
        bindItem(holder, position);
    }

    public interface SourceClickListener{
        void onItemClick(int pos);
    }

    public void bindItem(FrameGridHolder holder, int position){
        // Each cell's image comes from the array entry at its position, in array order.
        holder.imageView.setImageResource(FrameResources.cvwFrameIds[position]);
    }

    public FrameGridHolder createHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.grid_item, parent, false);
        return new FrameGridHolder(view);
    }

    public class FrameGridHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        ImageView imageView;

        public FrameGridHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageview);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The listener gets the cell's current adapter position and must map it back to a
            // drawable itself.
            listener.onItemClick(getAdapterPosition());
        }
    }
}
