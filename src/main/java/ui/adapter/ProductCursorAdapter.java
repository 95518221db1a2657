/*
 * Binds product rows from a database cursor, putting the name in a text view and loading the image
 * from a URL, with a bundled default image when the URL column is null. bindView is overridden
 * without calling super, so the from and to mapping given to the constructor is not applied. Only
 * the two views found here are filled.
 */
package ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.SimpleCursorAdapter;

import app.util.ImageLoadHelper;
import io.applova.clermont.pkgJ6069EX9Y1521.R;

public class ProductCursorAdapter extends SimpleCursorAdapter {
	
	public ProductCursorAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to, int flags) {
		super(context, layout, c, from, to, flags);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView productName = (TextView) view.findViewById(R.id.productName);
		ImageView productImage = (ImageView) view.findViewById(R.id.productImage);

		// column 1 holds the product name, column 2 the image URL
		productName.setText(cursor.getString(1));
		if(cursor.getString(2) != null) {
			Log.d("ProductList", "Loading Image for URL [" + cursor.getString(2) + "]");
			ImageLoadHelper.loadImage(cursor.getString(2), productImage);
	    } else {
	    	Log.d("ProductList", "Invalid Image for URL [" + cursor.getString(2) + "]");
	    	// Setting the default explicitly keeps a recycled row from showing an earlier
	    	// product's image.
	    	productImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.default_image));
	    }

	}
}
