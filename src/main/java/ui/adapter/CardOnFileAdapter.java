/*
 * Lists saved payment cards and turns a tap on a card into a payment. The constructor keeps the
 * amount, currency, progress area, status text and the dialog that holds the list. Each row's
 * click handler closes that dialog and passes these values to a new CardOnFilePaymentAsyncTask,
 * together with the tapped card's id and gateway provider id.
 */
package ui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.applova.clermont.pkgJ6069EX9Y1521.R;
import io.jalrivik.basic.rest.request.CardOnFileRequest;
import io.jalrivik.basic.rest.response.CardOnFileItem;

import app.util.ImageLoadHelper;

import java.util.List;

import app.checkout.CardOnFilePaymentAsyncTask;

/**
 * Adapter for the CardOnFile listview
 */
@Deprecated
public class CardOnFileAdapter extends BaseAdapter {
    private List<CardOnFileItem> items;
    private LayoutInflater inflater;
    private Activity activity;
    private String currency;
    private String amount;
    private LinearLayout progressArea;
    private TextView statusText;
    private AlertDialog dialog;

    public CardOnFileAdapter(List<CardOnFileItem> items, Activity activity, String amount, String currency, LinearLayout progressArea, TextView statusText, AlertDialog dialog) {
        this.items = items;
        this.inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.currency = currency;
        this.amount = amount;
        this.progressArea = progressArea;
        this.statusText = statusText;
        this.dialog = dialog;
    }

    /**
     * Rewrites the masked number for display: hyphens become spaces and lowercase or uppercase x
     * become asterisks, so "xxxx-XXXX-1234" shows as "**** **** 1234". The input must not be null,
     * because replaceAll is called on it directly.
     */
    private static String maskCardNumber(String cardNum) {
        return cardNum.replaceAll("-", " ").replaceAll("x", "*").replaceAll("X", "*");
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CardOnFileItem getItem(int position) {
        return items.get(position);
    }

    /**
     * The id is just the position, so it does not stay with a card if the list changes order.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CardOnFileItem item = getItem(position);
        // Rows are recycled, so a non-null convertView already holds another card's views and
        // every field below must be set again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.card_on_file_item, parent, false);
        }
        ImageView cardLogo = convertView.findViewById(R.id.cardLogo);
        TextView expireDate = convertView.findViewById(R.id.expireDate);
        TextView cardMaskNumber = convertView.findViewById(R.id.cardMaskNumber);
        TextView cardName = convertView.findViewById(R.id.cardName);
        ImageLoadHelper.loadImage(item.getProcessorLogoUrl(), cardLogo);
        // A recycled row still holds the previous card's expiry text, so the empty branch is
        // needed to clear it when this card has none.
        if (item.getExpirationDate() != null) {
            expireDate.setText("Expires On " + item.getExpirationDate());
        } else {
            expireDate.setText("");
        }
        cardMaskNumber.setText(maskCardNumber(item.getMaskedCardNumber()));
        cardName.setText(item.getProcessor());
        // The listener is set again on every bind so a reused row pays with the card it now shows,
        // not the card it was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                CardOnFileRequest cardOnFileRequest = new CardOnFileRequest();
                cardOnFileRequest.setCardId(item.getCardId());
                CardOnFilePaymentAsyncTask cardOnFilePaymentAsyncTask = new CardOnFilePaymentAsyncTask(activity, cardOnFileRequest, amount, currency, progressArea, statusText, item.getGatewayProviderId());
                cardOnFilePaymentAsyncTask.execute("");
            }
        });
        return convertView;
    }
}
