/*
 * Lets the user place one circular zone on a Google map and keeps it in the "SweetDreams"
 * preferences as a microdegree latitude and longitude plus a radius, next to an on/off toggle for
 * the location filter. A saved latitude and longitude that are both 0 mean no zone exists. In that
 * case only the device-position overlay is shown and adding is enabled; otherwise a ZoneOverlay is
 * drawn and clearing is enabled. Adding takes three steps: the add menu installs a touch listener,
 * a touch records pixel coordinates and opens the radius dialog, and the dialog's accept button
 * turns those pixels into a GeoPoint and saves it. Network location fixes recentre the map while
 * the screen is alive.
 */
package com.jallavia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.List;

public class PreferenceLocation extends MapActivity {

	private static final int MENU_ITEM_UBICATION = 999;
	private static final int MENU_ITEM_CLEAR_MAP = 10000;
	private static final int MENU_ITEM_MAP_MODE = 10001;
	private static final int MENU_ITEM_ADD_ALARM = 10002;
	private static final int MENU_ITEM_HELP = 10003;
	/**
	 * Dialog id that showDialog passes in and onCreateDialog matches.
	 */
	private static final int DIALOG_RATIO_ENTRY = 1;
	
	private MenuItem mMenuItemMap;
	private MenuItem mMenuItemSatellite;
	private MenuItem ClearMenu;
	private MenuItem AddMenu;
	private MenuItem LocationMenu;
	private MapView mapView;
	private MapController mapController;
	public SharedPreferences prefs;
	public SharedPreferences.Editor prefsEditor;
	private ToggleButton ToggleButtonLocation;
	/**
	 * Set to true once a zone is accepted in the dialog. While it is false, touches on the map
	 * open the radius dialog once add has been chosen; clearing the map sets it back to false and
	 * removes the touch listener.
	 */
	private boolean addSetAlarm = false;
	/**
	 * Screen pixel coordinates of the latest map touch, read later by the dialog's accept button
	 * to find the zone centre.
	 */
	private int eX;
	private int eY;
	/**
	 * Raw text of the radius field from the last accepted dialog.
	 */
	private String Ratio;
	/**
	 * Draws the device's own position; on every clear a new instance replaces the old one.
	 */
	private FixedMyLocationOverlay myLocationOverlay = null;
	private LocationManager lm;
	List<Overlay> mapOverlays;
	/**
	 * The saved zone's overlay. The clear menu removes exactly this instance, so it must be the
	 * same object that was added to mapOverlays.
	 */
	private ZoneOverlay overlay;
	
	/**
	 * Receives the network fixes requested in onStart and removed in onDestroy; it only recentres
	 * the map and ignores provider state changes.
	 */
	private LocationListener locationListener  = new LocationListener() {
		public void onLocationChanged(Location location) {
        	updateWithNewLocation(location);
        }
		
	    public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        public void onProviderEnabled(String provider) {

        }

        public void onProviderDisabled(String provider) {

        }
   };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location);
		// PreferenceMotion opens the same preference file, so both screens read the shared
		// "SweetDreamsActive" key.
		prefs = getSharedPreferences("SweetDreams", MODE_PRIVATE); 
		prefsEditor =  prefs.edit();
		
		ToggleButtonLocation = (ToggleButton) findViewById(R.id.ToggleButtonLocation);
		// The toggle shows the saved value, or the Constants default when nothing is stored yet.
		ToggleButtonLocation.setChecked(prefs.getBoolean("ToggleButtonLocation", Constants.ACTIVE_FILTER_LOCATION));
		ToggleButtonLocation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UpdateSettings();
			}
		});		
		
		mapView = (MapView) findViewById(R.id.mapview);
    	mapView.setBuiltInZoomControls(true);
    	mapView.setStreetView(false);
    	mapView.setSatellite(false);
		mapController = mapView.getController();
		mapController.setZoom(16);
				
		// Live overlay list of the map; adding to or removing from it changes what is drawn on the
		// next redraw.
		mapOverlays = mapView.getOverlays();
		
		lm = (LocationManager) getSystemService(LOCATION_SERVICE);

		// Both saved coordinates equal to 0 is read as no zone saved.
		if ((prefs.getInt("Location1Latitude",Constants.LOCATION1_LATITUDE)==0) && prefs.getInt("Location1Longitude",Constants.LOCATION1_LONGITUDE)==0){
			myLocationOverlay = new FixedMyLocationOverlay(this, mapView);
			myLocationOverlay.enableMyLocation();
    		mapView.getOverlays().add(myLocationOverlay);
    		// getMyLocation can still be null right after enabling, before any fix arrives, so
    		// centring is skipped then.
    		if (myLocationOverlay.getMyLocation()!=null){
    			mapController.animateTo(myLocationOverlay.getMyLocation());
    		}    			
		}else{
			// Coordinates are stored in microdegrees, the integer unit GeoPoint takes, so they are
			// used with no conversion.
			GeoPoint newGeoPoint = new GeoPoint(prefs.getInt("Location1Latitude",Constants.LOCATION1_LATITUDE),prefs.getInt("Location1Longitude",Constants.LOCATION1_LONGITUDE)); 
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.pin_bed);
			// The radius comes from "Location1Ratio", the value accepted in the dialog.
			overlay = new ZoneOverlay(bmp, newGeoPoint,prefs.getInt("Location1Ratio",Constants.LOCATION1_RATIO));
			mapOverlays.add(overlay);
			// The zone overlay is added first, so the position overlay is drawn on top of it.
			myLocationOverlay = new FixedMyLocationOverlay(this, mapView);
			myLocationOverlay.enableMyLocation();
			mapOverlays.add(myLocationOverlay);
			mapController.animateTo(newGeoPoint);
		}
		
		mapView.invalidate();	
		
		// While "SweetDreamsActive" is 1 the toggle is locked. Otherwise a missing network
		// provider only brings up a warning here; onStart switches the filter off.
		if (prefs.getInt("SweetDreamsActive", Constants.SWEETDREAMS_ACTIVE) == 1) {
			ToggleButtonLocation.setClickable(false);
		}else if (!lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){	
			AlertDialog.Builder builderAlert = new AlertDialog.Builder(this);
			builderAlert.setTitle(R.string.gps_disabled_title);
			builderAlert.setMessage(getString(R.string.gps_disabled_actived));
			builderAlert.setIcon(android.R.drawable.ic_dialog_alert);
			builderAlert.setNeutralButton(R.string.button_continue,null);
			builderAlert.show();    			
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Updates arrive at most every 1000 ms and only after a move of 50 m. With no network
		// provider the filter is switched off and saved as false, so it cannot stay on without a
		// location source.
		if (lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 50, locationListener);
		}else{
			ToggleButtonLocation.setChecked(false);
			ToggleButtonLocation.setClickable(false);
			prefsEditor.putBoolean("ToggleButtonLocation", false);
			prefsEditor.commit();
		}				
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();		
		// Removed whatever the provider's state is now: it may have been switched off since the
		// updates were requested, and removing updates that were never requested does nothing.
		if( myLocationOverlay != null ) {
			myLocationOverlay.disableMyLocation();
	    }
		lm.removeUpdates(locationListener);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Location gives degrees as doubles. Multiplying by 1E6 and truncating gives GeoPoint
	 * microdegrees, for example latitude 40.4168 becomes 40416800. Null fixes are ignored.
	 */
	private void updateWithNewLocation(Location location) {
		if (location != null) {
			mapView.invalidate();
	    	Double geoLat = location.getLatitude()*1E6;
	        Double geoLng = location.getLongitude()*1E6;
	        GeoPoint point = new GeoPoint(geoLat.intValue(), geoLng.intValue());
	        mapController.animateTo(point);
		}
	}

	private void UpdateSettings() {	
		// Saves the toggle state right away on every click.
		prefsEditor.putBoolean("ToggleButtonLocation", ToggleButtonLocation.isChecked());
		prefsEditor.commit();
	}

    /**
     * Required by MapActivity; this screen never shows a route.
     */
    protected boolean isRouteDisplayed() {
        return false;
    } 
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		LocationMenu = menu.add(0, MENU_ITEM_UBICATION, Menu.CATEGORY_SECONDARY,getString(R.string.my_location));
		LocationMenu.setIcon(android.R.drawable.ic_menu_mylocation);
		
		ClearMenu = menu.add(1, MENU_ITEM_CLEAR_MAP, Menu.CATEGORY_SECONDARY, getString(R.string.clear_map));
		ClearMenu.setIcon(android.R.drawable.ic_menu_revert);
		
		// The map and satellite entries share group 1 inside the submenu, and that group is made
		// exclusively checkable, so checking one unchecks the other. Both have id -1 and are
		// recognised by reference in onOptionsItemSelected.
		SubMenu sub = menu.addSubMenu(2, MENU_ITEM_MAP_MODE, Menu.CATEGORY_SECONDARY, getString(R.string.map_mode));
		sub.setIcon(android.R.drawable.ic_menu_mapmode);
		mMenuItemMap = sub.add(1, -1,0, getString(R.string.map));
		mMenuItemSatellite = sub.add(1, -1,1,getString(R.string.satellite));
		sub.setGroupCheckable(1, true, true);
		mMenuItemMap.setChecked(true);
		
		AddMenu = menu.add(3, MENU_ITEM_ADD_ALARM, Menu.CATEGORY_SECONDARY, getString(R.string.add_zone));
		AddMenu.setIcon(android.R.drawable.ic_menu_myplaces);
		
		menu.add(0, MENU_ITEM_HELP, Menu.CATEGORY_SECONDARY, getString(R.string.help)).setIcon(android.R.drawable.ic_menu_help);
		
		// Initial enable state follows the saved zone: add when none exists, clear when one does.
		// An active "SweetDreamsActive" or a missing network provider then disables both editing
		// entries, and a missing provider also disables locating.
		if ((prefs.getInt("Location1Latitude",Constants.LOCATION1_LATITUDE)==0) && prefs.getInt("Location1Longitude",Constants.LOCATION1_LONGITUDE)==0){
			AddMenu.setEnabled(true);
			ClearMenu.setEnabled(false);
			LocationMenu.setEnabled(true);
		}else{
			AddMenu.setEnabled(false);
			ClearMenu.setEnabled(true);
			LocationMenu.setEnabled(true);
		}
		if ((prefs.getInt("SweetDreamsActive", Constants.SWEETDREAMS_ACTIVE) == 1)||(!lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {		
			AddMenu.setEnabled(false);
			ClearMenu.setEnabled(false);
		}
		if (!lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			LocationMenu.setEnabled(false);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
	    switch (item.getItemId()) {
	    case MENU_ITEM_UBICATION:
	    	// The toast shows before the null checks, so it appears even when no fix is known yet
	    	// and the map does not move.
	    	Toast.makeText(this,R.string.gps_searching, Toast.LENGTH_LONG).show();
	    	if (myLocationOverlay!=null && myLocationOverlay.getMyLocation()!=null){
	    		mapController.animateTo(myLocationOverlay.getMyLocation());
	    	}
	    	break;
	    case MENU_ITEM_CLEAR_MAP:
	    	// Removes the zone overlay, then writes 0,0, the no-zone marker that onCreate and
	    	// onCreateOptionsMenu read.
	    	mapOverlays.remove(overlay);
	    	prefsEditor.putInt("Location1Latitude",0);
			prefsEditor.putInt("Location1Longitude",0);
			prefsEditor.commit();
			// The old position overlay stops following the fixes and leaves the map; a new one is
			// added instead of the old one being reused.
			myLocationOverlay.disableMyLocation();
			mapOverlays.remove(myLocationOverlay);
			myLocationOverlay = new FixedMyLocationOverlay(this, mapView);
			mapOverlays.add(myLocationOverlay);
			myLocationOverlay.enableMyLocation();
			if (myLocationOverlay.getMyLocation()!=null){
    			mapController.animateTo(myLocationOverlay.getMyLocation());
    		} 
			// Resetting the flag lets touches open the dialog again after the add menu is chosen.
			addSetAlarm = false;
			mapView.setOnTouchListener(null);
			AddMenu.setEnabled(true);
			ClearMenu.setEnabled(false);
			mapView.invalidate();	    
	    	break;
	    case MENU_ITEM_ADD_ALARM:
	    	Toast.makeText(this,R.string.press_map, Toast.LENGTH_SHORT).show();
	    	// Any earlier listener is cleared first, so choosing add again leaves only one
	    	// listener.
	    	mapView.setOnTouchListener(null);
	    	mapView.setOnTouchListener(new View.OnTouchListener(){   		 
            	public boolean onTouch(View v, MotionEvent evt) {
            		boolean procesado = true;
            		// Until a zone is accepted, every touch event, including moves, calls
            		// showDialog and overwrites eX and eY, so the dialog uses the last touched
            		// point. The event still goes to the map so it can pan. After acceptance,
            		// touches only trigger a redraw and are consumed.
            		if (!addSetAlarm) {
	            		showDialog(DIALOG_RATIO_ENTRY);
	            		eX=(int) evt.getX();
	            		eY=(int) evt.getY();
            			procesado = v.onTouchEvent(evt);
            		} else {
	            		mapView.invalidate();
            		}
            		return procesado;
            	}
            });	    	
	    	break;
	    case MENU_ITEM_HELP:
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.help_filter_location);
			builder.setMessage(getString(R.string.help_filter_location_text));
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setNeutralButton(R.string.button_continue,null);
			builder.show();
			// falls through to the default handling
	    default:
	    	// Map-mode items arrive here through id -1 and are matched by reference; the help item
	    	// also reaches this point but matches neither.
	    	if (item == mMenuItemMap) {
	    		mapView.setSatellite(false);
    			mMenuItemMap.setChecked(true);
    		} else if (item == mMenuItemSatellite) {
    			mapView.setSatellite(true);
    			mMenuItemSatellite.setChecked(true);
    		} 
	    	return super.onOptionsItemSelected(item);
	    } 
	    return true;
	} 
	
		
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
	    return true;
	}
    
    
    /**
     * Activity calls this once per id and reuses the dialog it returns, so the field setup below
     * happens only when the dialog is first built.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id) {
            case DIALOG_RATIO_ENTRY:
            	LayoutInflater factory = LayoutInflater.from(this);
                final View textEntryView = factory.inflate(R.layout.alert_dialog_ratio_entry, null);
                EditText sRatio = (EditText) textEntryView.findViewById(R.id.ratio_edit);
                // The freshly inflated field gets "500" only if the layout left it empty.
                if (sRatio.getText().toString().length()<1) {
                	sRatio.setText("500");
                }
            	dialog = new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(R.string.gps_disabled)
                .setView(textEntryView)
                .setPositiveButton(R.string.button_continue, new DialogInterface.OnClickListener() {
                	public void onClick(final DialogInterface dialog, final int whichButton) {
                		// The field is looked up again from the view captured when the dialog was
                		// built, because the outer field variable is not final.
                		EditText sRatio = (EditText) textEntryView.findViewById(R.id.ratio_edit);
            			Ratio=sRatio.getText().toString();
            			boolean error = false;
            			try {
    		            	int iRatio = Integer.parseInt(Ratio);
    		            	// Only whole numbers above 10 are accepted. "500" saves a zone, while
    		            	// "10" or "abc" show the error dialog and store nothing.
    		            	if (iRatio>10) {
    		            		// The stored touch pixels are converted with the map's projection
    		            		// at the moment of confirming.
    		            		GeoPoint newGeoPoint = mapView.getProjection().fromPixels(eX, eY);
    		            		prefsEditor.putInt("Location1Latitude",newGeoPoint.getLatitudeE6());
    		            		prefsEditor.putInt("Location1Longitude",newGeoPoint.getLongitudeE6());
    		            		prefsEditor.putInt("Location1Ratio",iRatio);
    		            		prefsEditor.commit();		            		
    		            		Bitmap pin = BitmapFactory.decodeResource(getResources(), R.drawable.pin_bed);
    		            		overlay = new ZoneOverlay(pin, newGeoPoint,iRatio);
    		    				mapOverlays.add(overlay);
	    		            	mapView.postInvalidate();
	    		            	// Stops further touches from opening the dialog and switches the
	    		            	// menu from add to clear.
	    		            	addSetAlarm = true;
	    		            	AddMenu.setEnabled(false);
	    		            	ClearMenu.setEnabled(true);
    		            	}else {
    		            		error = true;
    		            	}    					
                		} catch (NumberFormatException e) {
                			error = true;
            			}
            			if (error) {
            				AlertDialog.Builder builderAlert = new AlertDialog.Builder(PreferenceLocation.this);
            				builderAlert.setTitle(R.string.alert_dialog_error);
            				builderAlert.setMessage(getString(R.string.alert_ratio_error));
            				builderAlert.setIcon(android.R.drawable.ic_dialog_alert);
            				builderAlert.setNeutralButton(R.string.button_continue,null);
            				builderAlert.show();
            			}
            			mapView.invalidate();
                	}
                })
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                	// Cancel leaves addSetAlarm false, so the next touch opens the dialog again.
                	public void onClick(DialogInterface dialog, int whichButton) {}
                })
                .create();
                break;
        }
        return dialog;
    }

}
