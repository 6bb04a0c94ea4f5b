/*
 * Fills each row of a ContactListAdapter list, showing the item's display text as the city name.
 */
package pw.zalvitix.xftec.act.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import pw.zalvitix.xftec.R;
import pw.zalvitix.xftec.libs.widget.ContactItemInterface;
import pw.zalvitix.xftec.libs.widget.ContactListAdapter;

public class CityAdapter extends ContactListAdapter {

	public CityAdapter(final Context context, final int textViewResourceId, final List<ContactItemInterface> items) {
		super(context, textViewResourceId, items);
	}

	@Override
	public void populateDataForRow(final View parentView, final ContactItemInterface item, final int position) {

			// cityName is looked up inside the infoRowContainer view, not in the whole row, so the
			// row layout must nest cityName within that container.
			final View infoRowContainer = parentView.findViewById(R.id.infoRowContainer);

			final TextView cityName = (TextView) infoRowContainer.findViewById(R.id.cityName);
			cityName.setText(item.getDisplayInfo());
	}
}
