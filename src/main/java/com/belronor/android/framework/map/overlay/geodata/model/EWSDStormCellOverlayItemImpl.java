/*
 * Overlay item for an EWSD storm cell that draws through the shared category-based drawer and
 * picks an icon by category. It can be rebuilt from a Parcel through CREATOR, with all state
 * handled by the base class.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;

import com.belronor.android.framework.R;

class EWSDStormCellOverlayItemImpl extends AbstractStormCellBaseOverlayItemImpl {

    private static class OverlayItemCreator implements Parcelable.Creator<EWSDStormCellOverlayItemImpl> {

        @Override
        public EWSDStormCellOverlayItemImpl createFromParcel(Parcel source) {
            return newItem(source);
        }

        @Override
        public EWSDStormCellOverlayItemImpl[] newArray(int size) {
            return newItemArray(size);
        }

        public EWSDStormCellOverlayItemImpl newItem(Parcel in) {
            return new EWSDStormCellOverlayItemImpl(in);
        }

        public EWSDStormCellOverlayItemImpl [] newItemArray(int size) {
            return new EWSDStormCellOverlayItemImpl[size];
        }

    }

    public static final Parcelable.Creator<EWSDStormCellOverlayItemImpl> CREATOR = new OverlayItemCreator();

    private EWSDStormCellOverlayItemImpl(Parcel in) {super(in);}

    /**
     * getIcon later calls asEWSDStormCell on this object, so it must be an EWSD storm cell.
     */
    EWSDStormCellOverlayItemImpl(SinglePointGeoObject geoObject) {super(geoObject);}

    /**
     * Returns the shared stateless drawer, so every item of this kind draws with one object.
     */
    @Override
    protected GeoOverlayItemDrawer getDrawer() {return EWSDStormCellOverlayItemDrawerImpl.instance;}

    @Override
    public Drawable getIcon(final Context context) {
        // Zero marks "no icon"; it stays zero when the category falls outside 0 to 5.
        int drawableId = 0;

        // Categories 1 and 2 share one icon, as they share one colour in the drawer. For example,
        // category 2 selects hail_new.
        switch (getGeoObject().asEWSDStormCell().getCategory()) {
            case 0:
                drawableId = R.drawable.non_svr_new;
                break;

            case 1:
            case 2:
                drawableId = R.drawable.hail_new;
                break;

            case 3:
                drawableId = R.drawable.meso_new;
                break;

            case 4:
                drawableId = R.drawable.tvs_new;
                break;

            case 5:
                drawableId = R.drawable.tvs_debris;
                break;

            default:
                break;
        }

        // An unknown category yields null rather than a lookup of resource id 0.
        return drawableId == 0 ? null : ContextCompat.getDrawable(context, drawableId);
    }

}
