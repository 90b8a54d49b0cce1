package com.yahoo.connectedtv.yremote.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yahoo.connectedtv.yremote.R;

import java.util.List;

/**
 * The adapter interface between a list of Connections and the views presented in the ListView.
 *
 */
public final class ConnectionListAdapter extends BaseAdapter {
    /** Contains a list of connections to back the data. */
    private List connections;

    /** Knows how to inflate views from layout files. */
    private LayoutInflater inflater;

    /** Listens for any potential data changes from TVProfiles. */
    private DataChangeListener listener;

    /** House the activity that contains the list view. */
    private Activity activity;


    /**
     * @param activity the activity hosting the list view and the adapter.
     * @param connections the list of connections to back the data of the adapter.
     */
    public ConnectionListAdapter(final Activity activity, final List connections) {
        // The list is kept by reference, not copied, so changes made through other references skip
        // notifyDataSetChanged.
        this.connections = connections;
        this.inflater = activity.getLayoutInflater();
        this.activity = activity;
        // A single refresher is handed to every profile this adapter starts validating.
        listener = new AdapterRefresher(this);
    }

    /**
     * Delegates to the underlying connection list.
     * @param tvProfile the {@link TVProfile} object to find in the adapter.
     */
    public final int indexOfConnection(final TVProfile tvProfile) {
        return connections.indexOf(tvProfile);
    }

    /**
     * Delegates to the underlying connection list.
     * @param index get a Connection by its index.
     */
    public final TVProfile getConnection(final int index) {
        return (TVProfile) connections.get(index);
    }

    /**
     * Delegates to the underlying connection list.
     * @param index specifies the index in which the connection should be inserted.
     * @param tvProfile the {@link TVProfile} being inserted.
     */
    public final void insertConnection(final TVProfile tvProfile,
                                                    final int       index) {
        // The index must be between 0 and the current size, inclusive, or the list throws.
        connections.add(index, tvProfile);
        notifyDataSetChanged();
    }

    /**
     * Delegates to the underlying connection list.
     * @param index specifies the index in which the connection should be removed.
     */
    public final TVProfile removeConnectionAt(final int index) {
        // The cast picks the by-index remove and returns the removed profile.
        TVProfile item = (TVProfile) connections.remove(index);
        notifyDataSetChanged();
        return item;
    }

    /**
     * Delegates to the underlying connection list.
     * @param connection the connection being added.
     */
    public final void addConnection(final TVProfile connection) {
        connections.add(connection);
        notifyDataSetChanged();
    }

    /**
     * Delegates to the underlying connection list.
     * @param connection the {@link TVProfile} to look for.
     */
    public final boolean containsConnection(final TVProfile connection) {
        return connections.contains(connection);
    }

    /**
     * Delegates to the underlying connection list.
     * @param connection the {@link TVProfile} being removed.
     */
    public final boolean removeConnection(final TVProfile connection) {
        // Listeners are notified even when nothing was removed.
        boolean removed = connections.remove(connection);
        notifyDataSetChanged();
        return removed;
    }

    @Override
    public final int getCount() {
        return connections.size();
    }

    @Override
    public final Object getItem(final int index) {
        return getConnection(index);
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final View getView(final int              index,
                                           final View             hintView,
                                           final ViewGroup container) {
        View view = hintView;

        if (view == null) {
            // The parent is passed for layout params only; the ListView attaches the row itself.
            view = this.inflater.inflate(R.layout.connection_list_item, container, false);
        }

        // A recycled hintView carries another row's state, so every branch below sets both the
        // icon and the spinner.
        TVProfile connection = getConnection(index);
        TextView tvNameTextView = (TextView) view.findViewById(R.id.connection_name_entry);
        tvNameTextView.setText(connection.getName());

        ImageView editIcon = (ImageView) view.findViewById(R.id.tv_edit_icon);

        // A click on the "Edit" pencil is handled as a long click on it.
        editIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                v.performLongClick();
            }
        });

        // The edit icon is only shown for saved connections that are not demos.
        if (!connection.isDemo() && connection.isSaved()) {
            editIcon.setVisibility(View.VISIBLE);
            view.findViewById(R.id.edit_divider).setVisibility(View.VISIBLE);
        } else {
            editIcon.setVisibility(View.GONE);
            view.findViewById(R.id.edit_divider).setVisibility(View.GONE);
        }


        ImageView statusImageView = (ImageView) view.findViewById(R.id.tv_status_icon);
        ProgressBar spinner = (ProgressBar) view.findViewById(R.id.spinner);

        // Demo profiles always show the dead icon and are never validated.
        if (connection.isDemo()) {
            statusImageView.setImageResource(R.drawable.icon_dead);
            statusImageView.setVisibility(View.VISIBLE);
            spinner.setVisibility(View.GONE);
        } else if (connection.getAvailability() == null) {
            statusImageView.setVisibility(View.INVISIBLE);
            spinner.setVisibility(View.VISIBLE);

            // The listener is set before validate so the result is not missed; the refresh then
            // redraws this row with the new status.
            connection.setStatusListener(this.listener);
            connection.validate();
        } else if (connection.getAvailability().equals(ConnectionStatus.IN_PROGRESS)) {
            statusImageView.setVisibility(View.INVISIBLE);
            spinner.setVisibility(View.VISIBLE);
        } else if (connection.getAvailability().equals(ConnectionStatus.INVALID_INSTANCEID)
                       && !connection.isSaved()) {
            statusImageView.setImageResource(R.drawable.icon_yellow_light);
            statusImageView.setVisibility(View.VISIBLE);
            spinner.setVisibility(View.GONE);
        } else if (connection.getAvailability().equals(ConnectionStatus.INVALID_INSTANCEID)
                       && connection.isSaved()) {
            statusImageView.setImageResource(R.drawable.icon_triangle);
            statusImageView.setVisibility(View.VISIBLE);
            spinner.setVisibility(View.GONE);
        } else if (connection.getAvailability().equals(ConnectionStatus.AVAILABLE)) {
            statusImageView.setImageResource(R.drawable.icon_green_light);
            statusImageView.setVisibility(View.VISIBLE);
            spinner.setVisibility(View.GONE);
        } else if (connection.getAvailability().equals(ConnectionStatus.NOT_AVAILABLE)) {
            statusImageView.setImageResource(R.drawable.icon_red_light);
            statusImageView.setVisibility(View.VISIBLE);
            spinner.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public final boolean hasStableIds() {
        return false;
    }

    @Override
    public final boolean isEmpty() {
        return this.connections.isEmpty();
    }

    @Override
    public final void notifyDataSetChanged() {
        // Status callbacks can arrive off the UI thread; runOnUiThread runs at once when already
        // on it.
        this.activity.runOnUiThread(new Runnable() {
            public void run() {
                // The BaseAdapter version must be called here; calling this override would keep
                // posting itself.
                ConnectionListAdapter.super.notifyDataSetChanged();
            }
        });
    }
}
