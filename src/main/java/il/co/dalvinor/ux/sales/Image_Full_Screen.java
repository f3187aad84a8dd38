/*
 * Loads an item's picture from local storage with Picasso and shows it full screen. A tap closes
 * the screen, running the shared-element transition in reverse. Without an item or image link, the
 * default image is shown.
 */
package il.co.dalvinor.ux.sales;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import com.squareup.picasso.Picasso;

import quatevo.easy_sale.co.il.quatevo_lib.db.Const_Lib;
import quatevo.easy_sale.co.il.quatevo_lib.objects.Item;

import il.co.dalvinor.R;

/**
 * Shows the picture of the item in the "item" extra over the whole screen; tap to close.
 */
public class Image_Full_Screen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_full_screen);
        ImageView image = findViewById(R.id.image_full_screen_image);
        // Must match the transition name of the view that opened this screen, or the
        // shared-element animation does not run.
        ViewCompat.setTransitionName(image, "item_image");
        Item item = (Item) getIntent().getSerializableExtra("item");
        String link = item == null || item.getItemImageLink() == null || item.getItemImageLink().isEmpty()
                ? Const_Lib.PATH_IMAGE_DEFAULT : item.getItemImageLink();
        Picasso.get().load("file://" + link).into(image);
        image.setOnClickListener(v -> supportFinishAfterTransition());
    }
}
