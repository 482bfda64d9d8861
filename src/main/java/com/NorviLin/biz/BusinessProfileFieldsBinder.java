/*
 * Fills a business profile screen from a BizProfile. The constructor looks up the field views and
 * shared singletons once, and bind pushes one profile's data into them in a fixed order: address
 * and map, links, brand links, email, vertical label, then hours. With coordinates, bind replaces
 * any earlier map view in the activity's map holder with a new one and points the map button and
 * address field at a coordinate geo intent; without them the map frame is hidden. With brand links
 * enabled, Instagram links are kept out of the ordinary link rows and shown in a separate brand
 * card. The click listeners read fieldStats, linkOpener and activity from this object.
 */
package com.NorviLin.biz;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.NorviLin.AppConfig2;
import com.NorviLin.BusinessHoursClickListener;
import com.NorviLin.BusinessHoursView;
import com.NorviLin.BusinessProfileFieldView;
import com.NorviLin.DialogToastActivity;
import com.NorviLin.HoursFormatter;
import com.NorviLin.InfoCard;
import com.NorviLin.LinkOpener;
import com.NorviLin.R;
import com.NorviLin.biz.links.SocialLinkChecker;
import com.NorviLin.core.locale.StringResources;
import com.NorviLin.data.BizProfile;
import com.NorviLin.data.BusinessHours;
import com.NorviLin.data.BusinessVerticals;
import com.NorviLin.data.ChatEntry2;
import com.NorviLin.location.MapProvider;
import com.NorviLin.location.WaMapView;
import com.google.android.gms.maps.model.LatLng;
import com.lanvedor.fieldstats.FieldStatsLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds a business profile's location, links, email, vertical and hours to their views.
 */
public final class BusinessProfileFieldsBinder {
    /**
     * Package-private, together with linkOpener and activity, so MapClickListener can reach them
     * through its owner reference.
     */
    final FieldStatsLogger fieldStats;
    final LinkOpener linkOpener;
    
    final DialogToastActivity activity;
    private final ChatEntry2 profile;
        
    private final AppConfig2 appConfig;
    private final MapProvider mapProvider;
    private final com.NorviLin.contact.ContactNames contactNames;
    private final StringResources strings;
    
    /**
     * Fixed at construction; it decides whether the brand views and card are looked up and whether
     * Instagram links are left out of the ordinary link rows.
     */
    private final boolean hasBrandLinks;

    private final BusinessProfileFieldView locationView;
    private final BusinessProfileFieldView emailView;
    private final BusinessProfileFieldView verticalView;
    
    private final BusinessHoursView hoursView;
    
    /**
     * Slot order matters: the view at index i shows the profile's link i, read by bindLinks
     * through getLink(0) and getLink(1).
     */
    private final List<BusinessProfileFieldView> linkViews = new ArrayList<>();
    /**
     * Stays empty when hasBrandLinks is false.
     */
    private final List<BusinessProfileFieldView> brandLinkViews = new ArrayList<>();
    
    /**
     * Null when hasBrandLinks is false; bindBrandLinks checks for that.
     */
    private final InfoCard brandCard;
    
    private final FrameLayout mapFrame;
    private final View mapButton;

    public BusinessProfileFieldsBinder(DialogToastActivity activity, View view, ChatEntry2 profile,
            boolean hasBrandLinks) {
        
        this.appConfig = AppConfig2.getInstance();
        this.fieldStats = FieldStatsLogger.getInstance();
        this.linkOpener = LinkOpener.getInstance();
        this.mapProvider = MapProvider.getInstance();
        this.contactNames = com.NorviLin.contact.ContactNames.getInstance();
        this.strings = StringResources.getInstance();
        
        this.locationView = (BusinessProfileFieldView) view.findViewById(R.id.business_location);
        this.emailView = (BusinessProfileFieldView) view.findViewById(R.id.business_email);
        this.verticalView = (BusinessProfileFieldView) view.findViewById(R.id.business_vertical);
        
        linkViews.add((BusinessProfileFieldView) view.findViewById(R.id.business_link));
        linkViews.add((BusinessProfileFieldView) view.findViewById(R.id.business_link_2));

        // The assignment inside the condition stores the flag and branches on it in one step.
        if ((this.hasBrandLinks = hasBrandLinks)) {
            brandLinkViews.add((BusinessProfileFieldView) view.findViewById(R.id.brand_link));
            brandLinkViews.add((BusinessProfileFieldView) view.findViewById(R.id.brand_link_2));
            brandCard = (InfoCard) view.findViewById(R.id.brand_link_card);
        } else {
            brandCard = null;
        }
        
        this.hoursView = (BusinessHoursView) view.findViewById(R.id.business_hours);

        // Adds the map layout into the location field's inner layout; the map frame and button
        // lookups come after this step so views added here can be found.
        View.inflate(activity, R.layout.business_profile_map,
                (ViewGroup) this.locationView.findViewById(R.id.business_field_layout));
        this.mapFrame = (FrameLayout) view.findViewById(R.id.map_frame);
        mapButton = view.findViewById(R.id.map_button);

        this.activity = activity;
        this.profile = profile;
    }
    
    
    /**
     * With no address, hides the address text line and removes the map frame's top padding so the
     * map sits at the top; otherwise shows the text with 12 of top padding. The location field
     * itself is made visible in both cases.
     */
    private void updateLocationPadding() {
        View v = locationView.findViewById(R.id.field_textview);
        
        if (v != null) {
            if (TextUtils.isEmpty(locationView.getText())) {
                v.setVisibility(View.GONE);
                mapFrame.setPadding(0, 0, 0, 0);

            } else {
                v.setVisibility(View.VISIBLE);
                mapFrame.setPadding(0, 12, 0, 0);
            }
        }
        
        locationView.setVisibility(View.VISIBLE);
    }
    
    /**
     * Needs the activity to contain a map_holder view group whenever the profile has both
     * coordinates, because that holder is used without a null check.
     */
    public final void bind(BizProfile bizProfile) {
        String address = bizProfile.address;
                       
        locationView.setText(address, null);
        // Attaches an address-search listener first; when coordinates exist, the coordinate-based
        // listener below replaces it on the same field.
        BusinessFieldLinkHelper.setupFieldAction(linkOpener, fieldStats, locationView, 2, strings);
        
        if (bizProfile.latitude != null && bizProfile.longitude != null) {
            // only set map for businesses with coordinates
            LatLng coordinates = new LatLng(bizProfile.latitude, bizProfile.longitude);

            final View.OnClickListener clickListener;
            {
                final String text = locationView.getText();
                final String name = contactNames.getDisplayName(profile);
                // For latitude 1.5, longitude 2.5 and address "Main St" this yields
                // "geo:0,0?q=1.5,2.5(Main St)"; with an empty address the contact's display name
                // becomes the label. The label is not encoded.
                final String uriString = "geo:0,0?q=" + bizProfile.latitude
                                + "," + bizProfile.longitude + "(" + ((TextUtils.isEmpty(text)) ? name : text) + ")";
                final Uri uri = Uri.parse(uriString);
                final Intent intent = new Intent("android.intent.action.VIEW", uri);                
                
                // One listener instance is shared by the map button and the address field, so both
                // open the same intent and log the same event.
                clickListener = new MapClickListener(this, intent);                
                mapButton.setOnClickListener(clickListener);
                locationView.setOnClickListener(clickListener);
            }

            ViewGroup rootView = (ViewGroup) this.activity.findViewById(R.id.map_holder);
            
            // Walks backwards so that removing a child does not shift the indexes still to be
            // checked; this clears map views added by earlier bind calls, leaving at most the one
            // added below.
            for (int i = rootView.getChildCount() - 1; i >= 0; i--) {
                if (rootView.getChildAt(i) instanceof WaMapView) {
                    rootView.removeViewAt(i);
                }
            }

            WaMapView mapView = new WaMapView(rootView.getContext());
            mapView.setup(this.mapProvider, coordinates, null);
            mapView.setLocation(coordinates);

            // -1 for width and height is MATCH_PARENT, so the map fills the holder.
            rootView.addView(mapView, -1, -1);

            mapView.setVisibility(View.VISIBLE);
            updateLocationPadding();
            mapFrame.setVisibility(View.VISIBLE);

        } else {
            // No coordinates for the business: hide the map frame
            if (!TextUtils.isEmpty(locationView.getText())) {
                // Without coordinates the padding is updated only when there is an address; with
                // none, the location field's visibility is not changed here.
                updateLocationPadding();
            }
            this.mapFrame.setVisibility(View.GONE);
        }

        // Both link passes read the same link indexes, 0 and 1, from the profile.
        this.bindLinks(bizProfile);
        this.bindBrandLinks(bizProfile);
        
        final String email = bizProfile.email;

        emailView.setText(email, null);
        BusinessFieldLinkHelper.setupFieldAction(this.linkOpener, this.fieldStats, emailView, 1, this.strings);

        // A null vertical hides the row; otherwise BusinessVerticals maps the value to a string
        // resource for the label.
        if (bizProfile.vertical == null) {
            verticalView.setVisibility(View.GONE);

        } else {
            verticalView.setText(strings.getString(BusinessVerticals.getLabel(bizProfile.vertical)), null);
            verticalView.setVisibility(View.VISIBLE);
        }
        
        BusinessHoursView hoursView = this.hoursView;
        BusinessHours hours = bizProfile.hours;
        if (hours == null) {
            hoursView.setVisibility(View.GONE);
            return;
        }
        // Hours are formatted against the current time from HoursFormatter.now(); the rows, click
        // listener and refresh are set only for a non-null result.
        List<Pair<String, String>> dayHours = HoursFormatter.format(hoursView.strings, hours, HoursFormatter.now());
        if (dayHours != null) {
            hoursView.hoursList.setup(dayHours);
            hoursView.setOnClickListener(new BusinessHoursClickListener(hoursView));
            hoursView.refresh();
            hoursView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Slot i checks the profile's link i and fills the slot only when that link is Instagram,
     * which also makes the brand card visible.
     */
    private void bindBrandLinks(BizProfile b) {
        if (this.hasBrandLinks) {
            // Holds the link index read for each slot: 0 for the first view and 1 for the second.
            int subtextVisibility = 0;
            
            for (BusinessProfileFieldView bpfv : this.brandLinkViews) {
                final String url = b.getLink(subtextVisibility++);
                
                if (SocialLinkChecker.isInstagramUrl(url) && this.brandCard != null) {
                    // Clears text, subtext and icon first, because a slot may still show the
                    // Instagram style from an earlier bind.
                    bpfv.setText(null, null);
                    bpfv.setSubText(null);
                    bpfv.setIcon(R.drawable.ic_business_link);
                    
                    this.brandCard.setVisibility(View.VISIBLE);

                    bpfv.setText(url, null);
                    // The helper sees an Instagram URL and restyles the slot with the Instagram
                    // icon, label and username.
                    BusinessFieldLinkHelper.setupFieldAction(this.linkOpener, this.fieldStats, bpfv, 0, this.strings);
                }
            }
        }
    }
    
    /**
     * When brand links are enabled, an Instagram link is skipped here so it shows only in the
     * brand card, and its row is left untouched.
     */
    private void bindLinks(BizProfile b) {
        int subtextVisibility = 0;
        for (BusinessProfileFieldView bpfv : this.linkViews) {
            final String url = b.getLink(subtextVisibility++);
            
            if (this.hasBrandLinks && SocialLinkChecker.isInstagramUrl(url)) {
                continue;
            }
            
            // Resets any Instagram styling left by an earlier bind before the new URL goes in, so
            // setupFieldAction decides the style again from scratch.
            bpfv.setText(null, null);
            bpfv.setSubText(null);
            bpfv.setIcon(R.drawable.ic_business_link);
            bpfv.setText(url, null);
            BusinessFieldLinkHelper.setupFieldAction(this.linkOpener, this.fieldStats, bpfv, 0, this.strings);
        }
    }
}
