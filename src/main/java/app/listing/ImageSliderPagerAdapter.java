/*
 * Pages through a list of image URLs in a ViewPager, one slider_item_imagable view per URL, whose
 * NetworkImageView loads that URL through the app-wide Volley ImageLoader. instantiateItem adds
 * the new page to the container and returns the view itself as the page key. isViewFromObject
 * matches keys by identity, and destroyItem removes that same view again.
 */
package app.listing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.toolbox.NetworkImageView;
import com.norlaria.Helper.AppController;
import com.norlaria.R;

import java.util.List;

public class ImageSliderPagerAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    com.android.volley.toolbox.ImageLoader imageLoader;
    private List<String> images;

    public ImageSliderPagerAdapter(Context context, List<String> images) {
        super();
        this.context = context;
        this.images = images;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewPager vp = (ViewPager) container;
        View view = (View) object;
        vp.removeView(view);
    }

    @Override
    public int getCount() {

        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Both the inflater and the image loader are fetched again on every page instantiation
        // rather than cached.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.slider_item_imagable, null);


        String image = images.get(position);

        NetworkImageView networkImageView = (NetworkImageView) itemView.findViewById(R.id.imageView);

        imageLoader = AppController.getInstance().getImageLoader();

        networkImageView.setImageUrl(image, imageLoader);



        ViewPager vp = (ViewPager) container;
        vp.addView(itemView);

        return itemView;
    }

}
