package es.com.brarivex.videocompresor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import es.com.brarivex.videocompresor.R;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Adaptador personalizado para representar un dato-video en un RecyclerView
 */
public class VideoAdapter extends RecyclerView.Adapter {

    /**
     * This empty list is always replaced by the constructor argument, which is kept by reference
     * rather than copied.
     */
    List<String> paths = new ArrayList<>();
    protected View.OnClickListener clickListener;
    Context context;

    // Constructores
    public VideoAdapter(List<String> paths, Context context) {
        this.paths = paths;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    // Nos brinda un mecanismo para tomar un item aparte y strings,
    // Permitiendo la reutilizacion de un item en concreto
    public static class VideoViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView sizeView;
        public TextView dateView;
        public ImageView thumbView;


        public VideoViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_titulo);// Titulo
            sizeView = (TextView) itemView.findViewById(R.id.tv_size);// Tamaño
            dateView = (TextView) itemView.findViewById(R.id.tv_date);// Fecha
            thumbView = (ImageView) itemView.findViewById(R.id.iv_thumb);// Miniatura
        }
    }

    /**
     * The click listener is attached at inflation, so it must be set before rows are first
     * created. Rows created earlier keep the old listener.
     */
    public VideoViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        // Esta representando la infalcion de nuestra clase personalizada 'item_video'
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, null);
        v.setOnClickListener(this.clickListener);
        return new VideoViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
        VideoViewHolder vh = (VideoViewHolder) viewHolder;// Realiza un bindeo de la data entre la vista y el array donde se almacenan los datos
        bindVideo(vh, pos);
    }

    // Evento Click
    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    // Actualiza la vista reemplazando los contenidos/datos
    public void bindVideo(VideoViewHolder viewHolder, int pos) {

        // Obtener ubicacion de video
        String path = paths.get(pos);

        // Obtener el nombre del archivo
        String nombre = path.substring(path.lastIndexOf(File.separator) + 1, path.length());

        // Obtener la fecha de moficacion
        File f = new File(path);
        // For a missing or unreadable file, lastModified returns 0, so the date shown is the start
        // of the epoch rather than an error.
        Date lastModDate = new Date(f.lastModified());
        // The month abbreviation follows the device's default locale.
        DateFormat formater = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
        String fecha = formater.format(lastModDate);

        // Obtener peso del archivo
        String size = Formatter.formatShortFileSize(context, new File(path).length());

        // The title is the text after the last separator, so "/sdcard/DCIM/clip.mp4" gives
        // "clip.mp4". A path with no separator is used whole, because lastIndexOf gives -1 and the
        // substring starts at 0.
        viewHolder.titleView.setText(nombre);
        // File.length() returns 0 for a missing file, so the size then shows as zero.
        viewHolder.sizeView.setText(size);
        viewHolder.dateView.setText(fecha);

        // Cargar la miniatura
        Glide.with(context).load(new File(path)).apply(new RequestOptions().placeholder(R.drawable.icon_video)
                .override(100, 75).centerCrop()).into(viewHolder.thumbView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }
}
