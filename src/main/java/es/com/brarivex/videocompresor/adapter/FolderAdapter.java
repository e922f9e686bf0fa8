package es.com.brarivex.videocompresor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import es.com.brarivex.videocompresor.R;
import es.com.brarivex.videocompresor.model.Folder;

import java.io.File;
import java.util.List;

/**
 * Adaptador personalizado para representar un dato-carpeta en un RecyclerView
 */
public class FolderAdapter extends RecyclerView.Adapter {

    /**
     * The list is kept by reference, not copied, so changes the caller makes show up only after
     * the caller notifies this adapter.
     */
    List<Folder> folders;
    Context context;
    protected View.OnClickListener clickListener;

    // Constructores
    public FolderAdapter(List<Folder> folders, Context context) {
        this.folders = folders;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    // Nos brinda un mecanismo para tomar un item aparte y strings,
    // Permitiendo la reutilizacion de un item en concreto
    public static class FolderViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView pathView;
        public TextView countView;
        public ImageView thumbView;


        public FolderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_titulo);// Titulo
            pathView = (TextView) itemView.findViewById(R.id.tv_path);// Ubicacion
            countView = (TextView) itemView.findViewById(R.id.tv_num_files);// Cantidad de videos
            thumbView = (ImageView) itemView.findViewById(R.id.iv_thumb);// Miniatura
        }
    }

    /**
     * The click listener is attached when a row is inflated, so setOnClickListener must be called
     * before the list first lays out. Rows created earlier keep the listener they were given.
     */
    public FolderViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        // Esta representando la infalcion de nuestra clase personalizada 'item_folder'
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder, null);
        v.setOnClickListener(this.clickListener);
        return new FolderViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
        FolderViewHolder vh = (FolderViewHolder) viewHolder;// Realiza un bindeo de la data entre la vista y el array donde se almacenan los datos
        bindFolder(vh, pos);
    }

    // Evento Click
    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    // Actualiza la vista reemplazando los contenidos/datos
    public void bindFolder(FolderViewHolder viewHolder, int pos) {
        viewHolder.titleView.setText(folders.get(pos).getTitle());
        viewHolder.pathView.setText(folders.get(pos).getFolderPath());
        // Joining with an empty string turns the count into text. Passing the int straight to
        // setText would make it look the number up as a string resource id.
        viewHolder.countView.setText("" + folders.get(pos).getFileCount());

        // Cargar la miniatura
        Glide.with(context).load(new File(folders.get(pos).getFilePath())).apply(new RequestOptions().placeholder(R.drawable.document_video)
                .override(100, 75).centerCrop()).into(viewHolder.thumbView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Every row uses the same layout, so viewType is ignored.
        return inflateViewHolder(viewGroup, i);
    }
}
