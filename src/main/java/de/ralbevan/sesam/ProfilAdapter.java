/*
 * RecyclerView adapter over a list of Profil that the caller hands in and keeps. The adapter never
 * changes that list, and getItemCount reads its current size, so the caller must notify the
 * adapter after each change. Each bound row fills the three text views held by its ViewHolder. A
 * click on the row opens AppDialog.bearbeitenLoeschenDialog, titled with the profile's name, and
 * its two choices call bearbeiten or loeschen with that row's profile.
 */
package de.ralbevan.sesam;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.ralbevan.sesam.model.Profil;
import de.ralbevan.sesam.utils.AppDialog;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * Shows each profile's name, length and special characters. Tapping a row offers to edit or
 * delete that profile through the given callbacks.
 */
public class ProfilAdapter extends RecyclerView.Adapter<ProfilAdapter.ViewHolder>
{
    private final Activity activity;
    /**
     * Shared with the caller and read again on every bind and count.
     */
    private final List<Profil> profile;
    private final Consumer<Profil> bearbeiten;
    private final Consumer<Profil> loeschen;

    public ProfilAdapter(Activity activity, List<Profil> profile, Consumer<Profil> bearbeiten, Consumer<Profil> loeschen)
    {
        this.activity = activity;
        this.profile = profile;
        this.bearbeiten = bearbeiten;
        this.loeschen = loeschen;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new ViewHolder(activity.getLayoutInflater().inflate(R.layout.profil_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position)
    {
        final Profil profil = profile.get(position);
        holder.name.setText(profil.getName());
        // The int is turned into text first, because setText with an int argument reads it as a
        // string resource id.
        holder.length.setText(String.valueOf(profil.getLength()));
        holder.sonderzeichen.setText(profil.getSonderzeichen());
        // The listener is set again on every bind because a recycled holder comes back for other
        // positions. Capturing profil ties the click to the profile bound now.
        holder.itemView.setOnClickListener(v -> AppDialog.bearbeitenLoeschenDialog(activity, profil.getName(),
                () -> bearbeiten.accept(profil),
                () -> loeschen.accept(profil)));
    }

    @Override
    public int getItemCount()
    {
        return profile.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder
    {
        private final TextView name;
        private final TextView length;
        private final TextView sonderzeichen;

        /**
         * Looks up the three views once per inflated row, so binding does not search the layout
         * again.
         */
        ViewHolder(View itemView)
        {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            length = itemView.findViewById(R.id.length);
            sonderzeichen = itemView.findViewById(R.id.sonderzeichen);
        }
    }
}
