/*
 * Builds the dine-in reservation form shown during checkout, which collects a guest name,
 * comments, a reservation time and a preferred seating area with party size. onCreateView inflates
 * the layout, caches its views in fields, fills the name from the stored account and wires the
 * click handlers. Tapping either area view opens a list dialog of areas. Picking one closes that
 * dialog and opens a second one for the seat count, whose choice is written as text into
 * dineInAreaTextView. Time picking goes to CheckoutDateTimeHelper, and the getter overrides read
 * the cached views, so they need onCreateView to have run first.
 */
package app.checkout;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flaviofaria.kenburnsview.KenBurnsView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;

import ui.adapter.DineInAreaAdapter;
import ui.adapter.ReservationSizeAdapter;

import io.jalrivik.basic.rest.domain.SessionAccount;
import io.jalrivik.basic.util.helper.BusinessHelper;
import io.jalrivik.basic.util.helper.CheckoutDineInSizeSelectionFormat;

import app.util.AppPreferences;
import app.util.ImageLoadHelper;

import java.util.ArrayList;
import java.util.List;

public class ReservationNotesFragment extends CheckoutAdditionalInfoDeliveryFragment {

    private TextView readyTimeView;
    private EditText collectorNameInput;
    private EditText commentsInput;
    private TextView dineInAreaTextView, dineInAreaView;
    private TextView orderTimeChooseView;
    /**
     * Set in onCreateView and used by both picker dialogs for inflation, resources and messages,
     * so the pickers only work once the view has been created.
     */
    private Activity activity3;

    /**
     * Returns the labels "1" up to the area's seat limit, so a limit of 5 gives "1".."5". A limit
     * of zero or less gives an empty list. The label at position p always means p + 1 people.
     */
    private List<String> getAvailableDinnerSizes(CheckoutDineInSizeSelectionFormat item) {
        List<String> listOfDinnerSizes = new ArrayList<String>();
        for(int i = 1; i <= item.getMaximumAllowedSeats(); i++) {
            listOfDinnerSizes.add(String.valueOf(i));
        }
        return listOfDinnerSizes;
    }

    /**
     * Builds a new list on every call, ordered balcony, courtyard, 3rd floor. The area dialog maps
     * a clicked row position straight to this order.
     */
    private List<CheckoutDineInSizeSelectionFormat> getDineAreas() {
        List<CheckoutDineInSizeSelectionFormat> dineInAreas = new ArrayList<CheckoutDineInSizeSelectionFormat>();

        /*
         HARD CODED VALUES FOR BALCONY, COURTYARD AND 3RD FLOOR
         */
        CheckoutDineInSizeSelectionFormat balcony = new CheckoutDineInSizeSelectionFormat();
        balcony.setId(1);
        balcony.setMaximumAllowedSeats(5);
        balcony.setAreaName("Balcony");
        balcony.setSubTitle("Our Balcony is the best balcony in paris");
        balcony.setDineInAreaImage("https://pixabay.com/static/uploads/photo/2016/07/27/08/03/eating-1544792_960_720.jpg");

        CheckoutDineInSizeSelectionFormat courtYard = new CheckoutDineInSizeSelectionFormat();

        courtYard.setId(1);
        courtYard.setMaximumAllowedSeats(6);
        courtYard.setAreaName("Courtyard");
        courtYard.setSubTitle("Our courtyard is surrounded by an aromatic flower garden, making it an intimate area " +
                "to have a dinner for two.");
        courtYard.setDineInAreaImage("https://pixabay.com/static/uploads/photo/2016/09/14/18/35/beer-garden-1670028_960_720.jpg");

        CheckoutDineInSizeSelectionFormat floor3rd = new CheckoutDineInSizeSelectionFormat();
        floor3rd.setId(3);
        floor3rd.setMaximumAllowedSeats(3);
        floor3rd.setAreaName("3rd Floor");
        floor3rd.setSubTitle("3rd Floor has a beautiful view");
        floor3rd.setDineInAreaImage("https://pixabay.com/static/uploads/photo/2016/08/29/21/24/cafe-1629208_960_720.jpg");

        dineInAreas.add(balcony);
        dineInAreas.add(courtYard);
        dineInAreas.add(floor3rd);

        return dineInAreas;
    }

    /**
     * Shows the area's image, name and subtitle above a horizontal list of seat counts. On confirm
     * it writes the summary into target.
     */
    private void showDineInSizePicker(final CheckoutDineInSizeSelectionFormat item, final TextView target) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        View view = activity3.getLayoutInflater().inflate(R.layout.checkout_fragment_additional_notes_reservation_picker_dialog, null);

        TextView areaName = (TextView)view.findViewById(R.id.areaName);
        TextView areaSubTitle = (TextView)view.findViewById(R.id.areaNameSubTitle);
        KenBurnsView dineInAreaImage = (KenBurnsView)view.findViewById(R.id.dineAreaImage);

        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.dineInSizeSelectorView);
        Button cancelNumberSelection = (Button) view.findViewById(R.id.cancelDineArea);
        Button selectNumberSelection = (Button) view.findViewById(R.id.selectDineArea);

        // A horizontal manager lays the seat numbers out in one row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity3.getApplicationContext(),
                LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        final ReservationSizeAdapter adapter = new ReservationSizeAdapter(getAvailableDinnerSizes(item), getActivity());
        recyclerView.setAdapter(adapter);

        ImageLoadHelper.loadImage(item.getDineInAreaImage(), dineInAreaImage);
        areaName.setText(item.getAreaName());
        areaSubTitle.setText(item.getSubTitle());

        builder.setView(view);
        final AlertDialog dialog = builder.create();

        selectNumberSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A position of -1 means no count is chosen. The dialog then stays open and only
                // shows a message.
                if (adapter.getSelectedPosition() == -1) {
                    AppPreferences.showShortMessage(activity3.getResources().getString(R.string.checkout_reservation_place_order), activity3);
                } else {
                    // Converts the zero-based position back to a count. For example, position 2 on
                    // the balcony gives "Balcony for 3 People".
                    target.setText(item.getAreaName()+" for "+(adapter.getSelectedPosition() + 1) + " People");
                    dialog.dismiss();
                }

            }
        });

        cancelNumberSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel clears any earlier area choice rather than keeping it.
                target.setText("");
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Lists the given areas in a dialog titled with title. Choosing a row hands off to the seat
     * picker with the same target view.
     */
    private void showAreaPicker(String title, final TextView areaTextView, final List<CheckoutDineInSizeSelectionFormat> dineInAreas) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        View view = activity3.getLayoutInflater().inflate(R.layout.checkout_fragment_additional_notes_reservation_area_dialog, null);

        builder.setView(view);

        final AlertDialog dialog = builder.create();

        ListView listView = (ListView) view.findViewById(R.id.dineInAreaList);
        ImageView closeDialog = (ImageView) view.findViewById(R.id.dialogCloseBtn);
        TextView titleView = (TextView) view.findViewById(R.id.dialogTitle);

        // Passes the first word of the current summary, so "Courtyard for 2 People" gives
        // "Courtyard" and "3rd Floor for 2 People" gives "3rd". Empty text gives an empty string.
        DineInAreaAdapter dineInAreaAdapter =
                new DineInAreaAdapter(getContext(), dineInAreas, areaTextView.getText().toString()
                        .split(" ", 2)[0]);

        titleView.setText(title);
        listView.setAdapter(dineInAreaAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
                // The position indexes dineInAreas directly, so the adapter must show rows in list
                // order.
                final CheckoutDineInSizeSelectionFormat item = dineInAreas.get(position);
                // The area dialog is dismissed before the seat dialog opens, so only one dialog is
                // on screen at a time.
                dialog.dismiss();
                showDineInSizePicker(item, areaTextView);
            }
        });

        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public String getAdditionalComments() {
        // Reads the live field text at call time, not a stored copy.
        return String.valueOf(commentsInput.getText());
    }




    @Override
    public String getOrderCollectorName() {
        return String.valueOf(collectorNameInput.getText());
    }

    @Override
    public String getCollectorName() {
        return String.valueOf(collectorNameInput.getText());
    }

    @Override
    public TextView getCollectorNameView() {
        return this.collectorNameInput;
    }

    @Override
    public TextView getOrderReadyTimeView() {
        return this.readyTimeView;
    }

    @Override
    public String getRequestedDeliveryTime() {
        return String.valueOf(readyTimeView.getText());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.checkout_fragment_additional_notes_reservation, container, false);
        // getArguments() must be non-null and should carry this key. The value is passed to
        // CheckoutDateTimeHelper as the order option.
        String orderOption = getArguments().getString("ORDER_COLLECTION_METHOD_INTENT");
        // Must be assigned before any listener can open a picker dialog, because those dialogs use
        // activity3.
        activity3 = getActivity();

        readyTimeView = (TextView) view.findViewById(R.id.orderReadyTime);
        orderTimeChooseView = (TextView) view.findViewById(R.id.orderTimeChoose);
        dineInAreaTextView = (TextView) view.findViewById(R.id.chooseDineInArea);
        dineInAreaView = (TextView) view.findViewById(R.id.chooseDineInAreaView);

        TextView orderTimePromptView = (TextView) view.findViewById(R.id.orderReadyTimeHeader);
        TextView customerCaption = (TextView) view.findViewById(R.id.orderCollectorNameTitleText);


        // These captions replace the shared layout's wording with dine-in reservation text.
        orderTimePromptView.setText(activity3.getResources().getString(R.string.checkout_add_info_screen_time_dine_in_area_reserve_time));
        readyTimeView.setHint(activity3.getResources().getString(R.string.checkout_add_info_screen_instructions_order_dine_in_hint));
        customerCaption.setText(getString(R.string.checkout_add_info_screen_customer_caption_dine_in));

        collectorNameInput = (EditText) view.findViewById(R.id.orderCollectorName);
        commentsInput = (EditText) view.findViewById(R.id.additionalComments);



        // The helper gets the time, name and comment views. The last argument is passed as null.
        final CheckoutDateTimeHelper helper = new CheckoutDateTimeHelper(activity3, orderOption,
                readyTimeView, collectorNameInput, commentsInput, null);

        SessionAccount account = AppPreferences.getUserAccountDetails(activity3);

        // Prefills the guest name from the stored account's first name. The user can still edit
        // it.
        collectorNameInput.setText(account.getFirstName());

        commentsInput.setHint("");

        // Read once when the view is created. Each later time dialog uses this minimum preparation
        // time, even if the business settings change afterwards.
        final int orderGapRequired = BusinessHelper.getBusinessInfo(activity3).getPickUpSetting().getMinimumOrderPreparationTimeInMinutes();

        readyTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the time value and its chooser label open the same dialog, so either tap
                // updates both views.
                helper.showDateTimeDialog(orderGapRequired, null, null, readyTimeView, orderTimeChooseView);
            }
        });

        orderTimeChooseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helper.showDateTimeDialog(orderGapRequired, null, null, readyTimeView, orderTimeChooseView);
            }
        });

        dineInAreaTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both area views open the same picker, and the result always goes into
                // dineInAreaTextView.
                showAreaPicker("Preferred Dine In Area ", dineInAreaTextView, getDineAreas());
            }
        });
        dineInAreaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAreaPicker("Preferred Dine In Area ", dineInAreaTextView, getDineAreas());
            }
        });

        return view;
    }
}
