/*
 * Shows a list of video file paths as rows with name, size, modification date and thumbnail, and
 * lets each row be renamed, opened, shared or deleted from a popup menu. RecyclerView calls
 * onCreateViewHolder, which inflates a row and attaches the shared click listener, then
 * onBindViewHolder, which fills it through bindCompressedVideo and wires the menu button. The path
 * list is shared by binding, the rename dialog and the delete dialog, and both dialogs edit it in
 * place. After each edit they call the matching notify method so the rows follow the list.
 */
package es.com.brarivex.videocompresor.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import es.com.brarivex.videocompresor.R;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Adaptador personalizado para representar un dato-video en un RecyclerView
 */
public class CompressedVideoAdapter extends RecyclerView.Adapter {

    /**
     * Holds the list passed to the constructor, not a copy, so renames and deletions also change
     * the caller's list.
     */
    List<String> paths = new ArrayList<>();
    /**
     * Read only when a row is inflated, so each row keeps whatever listener was set at that
     * moment.
     */
    protected View.OnClickListener clickListener;
    /**
     * Used to build dialogs, popups and toasts, resolve strings, load thumbnails and start the
     * player and share activities.
     */
    Context context;

    // Constructores
    public CompressedVideoAdapter(List<String> paths, Context context) {
        this.paths = paths;
        this.context = context;
    }

    /**
     * The row count comes straight from the list, so every change to paths must be followed by a
     * notify call or RecyclerView falls out of step.
     */
    @Override
    public int getItemCount() {
        return paths.size();
    }

    // Nos brinda un mecanismo para tomar un item aparte y strings,
    // Permitiendo la reutilizacion de un item en concreto
    public static class CompressedViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView sizeView;
        public TextView dateView;
        public ImageView thumbView;
        public ImageButton menuButton;


        /**
         * Looks up the row's views once so that later binds of a recycled row reuse them.
         */
        public CompressedViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_titulo);// Titulo
            sizeView = (TextView) itemView.findViewById(R.id.tv_size);// Tamaño
            dateView = (TextView) itemView.findViewById(R.id.tv_date);// Fecha
            thumbView = (ImageView) itemView.findViewById(R.id.iv_thumb);// Miniatura
            menuButton = (ImageButton) itemView.findViewById(R.id.ib_menu); // Menu Opciones
        }
    }

    /**
     * The viewType is ignored because every row uses the same layout.
     */
    public CompressedViewHolder inflateViewHolder(ViewGroup parent, int viewType) {

        // Esta representando la infalcion de nuestra clase personalizada 'item_video_compres'
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_compres, null);
        // Rows created before setOnClickListener is called keep a null listener.
        v.setOnClickListener(this.clickListener);
        return new CompressedViewHolder(v);
    }

    /**
     * The cast holds because onCreateViewHolder only ever returns CompressedViewHolder instances.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int pos) {
        CompressedViewHolder vh = (CompressedViewHolder) viewHolder;// Realiza un bindeo de la data entre la vista y el array donde se almacenan los datos
        bindCompressedVideo(vh, pos);
    }

    // Evento Click
    public void setOnClickListener(View.OnClickListener clickListener) {
        // Call this before the list is first laid out, because inflateViewHolder copies the
        // listener into each new row.
        this.clickListener = clickListener;
    }

    /**
     * Activa el dialogo para confirmar si se borra el video
     *
     * @param viewHolder objeto
     */
    public void confirmDelete(final CompressedViewHolder viewHolder) {

        // The Yes handler reads the row's position when pressed, not when the dialog is built.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        // Configurar dialogo
        alertDialogBuilder.setMessage(context.getString(R.string.estas_seguro));
        // Back or an outside tap cannot close the dialog, so it only ends through Yes or No.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(context.getString(R.string.si),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // Uses the row's current adapter position, so a row that moved since
                        // binding still resolves to its own path.
                        File file = new File(paths.get(viewHolder.getAdapterPosition()));

                        try {
                            // A path whose file is already gone is not an error, so it is still
                            // dropped from the list below.
                            if (file.exists()) {
                                // File.delete reports failure with false, so the throw sends this
                                // case to the catch, which shows a toast and leaves the list
                                // unchanged.
                                if (!file.delete())
                                    throw new IOException("not deleted: " + file);

                                // Borrar el archivo del MediaStore para que se reflejen los cambios al instante
                                context.getContentResolver().delete(
                                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                        MediaStore.Files.FileColumns.DATA + "=?",
                                        new String[]{file.getAbsolutePath()});
                            }

                            // The entry is removed before notifyItemRemoved so the count
                            // RecyclerView reads afterwards is already one smaller.
                            paths.remove(viewHolder.getAdapterPosition());
                            notifyItemRemoved(viewHolder.getAdapterPosition());
                        } catch (Exception e) {
                            // Any exception in the block, including a failed MediaStore delete,
                            // ends here with the list unchanged.
                            Toast.makeText(context,
                                    context.getString(R.string.err_borrar_vid), Toast.LENGTH_LONG).show();
                        }
                    }
                });
        alertDialogBuilder.setNegativeButton(context.getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelar
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setTitle(context.getString(R.string.borrar_video));

        // Configurar icono
        alertDialog.setIcon(R.drawable.ico_warning);

        // The actual deletion happens later, in the Yes handler, after this returns.
        alertDialog.show();
    }

    /**
     * Actualiza la vista reemplazando los contenidos/datos
     *
     * @param viewHolder objeto
     * @param pos        Posicion del objeto
     */
    public void bindCompressedVideo(final CompressedViewHolder viewHolder, final int pos) {

        // Obtener ubicacion de video
        final String path = paths.get(pos);

        // Obtener el nombre del archivo
        String nombre = path.substring(path.lastIndexOf(File.separator) + 1, path.length());

        // Obtener la fecha de moficacion
        File f = new File(path);
        // File.lastModified returns 0 for a missing file, so such a row shows the epoch date.
        Date lastModDate = new Date(f.lastModified());
        // MMM gives a month abbreviation in the default locale, for example 05-Mar-2021 14:07:33.
        DateFormat formater = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
        String fecha = formater.format(lastModDate);

        // Obtener peso del archivo
        String size = Formatter.formatShortFileSize(context, new File(path).length());

        // The name is the text after the last separator: /sdcard/Movies/clip.mp4 shows clip.mp4,
        // and a path with no separator shows whole.
        viewHolder.titleView.setText(nombre);
        viewHolder.sizeView.setText(size);
        viewHolder.dateView.setText(fecha);

        // Cargar la miniatura
        Glide.with(context).load(new File(path)).apply(new RequestOptions().placeholder(R.drawable.icon_video)
                .override(100, 75).centerCrop()).into(viewHolder.thumbView);

        // Evento del botón
        viewHolder.menuButton.setOnClickListener(new View.OnClickListener() {
            // A new listener is set on every bind because recycled rows would otherwise keep the
            // previous item's handler.
            @Override
            public void onClick(View v) {

                PopupMenu popup = new PopupMenu(context, viewHolder.menuButton);
                popup.inflate(R.menu.menu_dots);

                // Evento del botón
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // Looks up the position again at click time instead of using the bound
                        // pos, which can be stale after deletions shift rows without a rebind.
                        final int pos = viewHolder.getAdapterPosition();

                        switch (item.getItemId()) {
                            case R.id.menu_rename:

                                showRenameDialog(viewHolder);

                                break;
                            case R.id.menu_abrir:

                                // Abrir video en un reproductor externo
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // FileProvider turns the file path into a content URI. The
                                // authority string must match the one the provider is registered
                                // under, or getUriForFile throws.
                                intent.setDataAndType(FileProvider.getUriForFile(context,
                                        "es.com.brarivex.videocompresor.provider", new File(paths.get(pos))), "video/*");
                                // Without this flag the receiving player could not read the
                                // content URI.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                context.startActivity(intent);

                                break;
                            case R.id.menu_compartir:

                                File file = new File(paths.get(pos));

                                // Compartir video
                                Intent share = new Intent(Intent.ACTION_SEND);
                                share.setType("video/*");
                                share.putExtra(Intent.EXTRA_STREAM,
                                        FileProvider.getUriForFile(
                                                context,
                                                "es.com.brarivex.videocompresor.provider", file));

                                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                // Wrapping the intent in a chooser makes the user pick a target
                                // app each time, under the share_video title.
                                context.startActivity(Intent.createChooser(share, context.getString(R.string.share_video)));

                                break;
                            case R.id.menu_borrar:

                                confirmDelete(viewHolder);

                                break;
                        }

                        // Every menu item returns false after its action has already run.
                        return false;
                    }
                });

                popup.show();

            }
        });
    }

    /**
     * Delegates so the row setup lives in one place.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }


    /**
     * Muestra un dialogo para renombrar un archivo
     */
    public void showRenameDialog(final CompressedViewHolder viewHolder) {

        // The position and path are captured here when the dialog opens and are used unchanged by
        // the Save handler.
        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);

        // Titulo
        builder.setTitle(this.context.getString(R.string.rename));

        // Ubicacion archivo
        final int position = viewHolder.getAdapterPosition();
        final String path = paths.get(position);

        // Obtener el nombre del archivo y su extension por separado
        String nombre = new File(path).getName();
        // Both substrings split at the last dot: clip.final.mp4 gives the extension .mp4 and the
        // text clip.final, so the user cannot change the extension.
        final String extension = nombre.substring(nombre.lastIndexOf("."), nombre.length());// Obtener extension

        final EditText input = new EditText(context);
        // The extension is put back on save, so an emptied field produces a file named only .mp4.
        input.setText(nombre.substring(0, nombre.lastIndexOf(".")));// No mostrar la extension

        builder.setView(input);

        // Set boton Aceptar
        builder.setPositiveButton(this.context.getString(R.string.save),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Obtener el nuevo nombre
                        String nuevoNombre = input.getEditableText().toString();

                        // Validar nombre. Quitar caracteres invalidos
                        nuevoNombre = nuevoNombre.replaceAll("[*/\":%?|<>]", "");

                        // Formar la nueva ruta
                        nuevoNombre = nuevoNombre + extension;
                        // Keeps the original directory: /sdcard/Movies/clip.mp4 renamed to my:clip
                        // becomes /sdcard/Movies/myclip.mp4 after the listed characters are
                        // stripped.
                        String nuevoPath = path.substring(0, path.lastIndexOf(File.separator)) + File.separator + nuevoNombre;

                        try {

                            // Renombrar el archivo
                            File from = new File(path);// Archivo actual
                            File to = new File(nuevoPath);// Renombrado
                            // renameTo reports failure by returning false rather than throwing, so
                            // the list is updated only when it returns true.
                            // An existing file of the new name is never replaced.
                            boolean isRename = (to.equals(from) || !to.exists()) && from.renameTo(to);

                            // On success the list stores the new absolute path, and
                            // notifyItemChanged rebinds the row with the new name and date.
                            if (isRename) {

                                // Actualizar el path global
                                paths.set(position, to.getAbsolutePath());

                                // Actualizar el list
                                notifyItemChanged(position);

                            } else {
                                // Shown both when the target name is already taken and when
                                // renameTo returns false.
                                Toast.makeText(context,
                                        context.getString(R.string.err_renombrando), Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {
                        }
                    }
                });

        // Set boton Cancelar
        builder.setNegativeButton(this.context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        // The Save handler does the rename later, so nothing has changed when show returns.
        AlertDialog renameDialog = builder.create();
        renameDialog.show();
    }

}
