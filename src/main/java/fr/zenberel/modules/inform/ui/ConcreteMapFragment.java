/*
 * Map screen that centers on a given location or on the client's area, and reports when the camera
 * stops moving so callers can read the map center with getCurrentLocation.
 */
package fr.zenberel.modules.inform.ui;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;

import fr.zenberel.modules.common.map.MapFragment;
import fr.zenberel.modules.common.utils.MapUtils;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

@EFragment
public class ConcreteMapFragment extends MapFragment {

   private GoogleMap.OnCameraIdleListener mCallback;

   @FragmentArg
   LatLng location;

   @Override
   protected void onMapReady(GoogleMap googleMap) {
      super.onMapReady(googleMap);
      MapUtils.fakePosition(googleMap);
      MapsInitializer.initialize(getActivity());

      // Move the camera onto the given location, or onto the client's area
      if (map != null) {
         animateCamera(location != null ? CameraUpdateFactory.newLatLngZoom(location, MapUtils.DEFAULT_ZOOM_LEVEL) : MapUtils.getZoomOnClient());

         // The listener reads mCallback at each idle event, so setMoveCallback works whether it is
         // called before or after the map is ready.
         map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
               if (mCallback != null) {
                  mCallback.onCameraIdle();
               }
            }
         });
      }
   }

   protected void setLocation(LatLng latLng) {
      // Before the map is ready the call does nothing, and the location is not kept for later.
      if (map != null) {
         animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, MapUtils.DEFAULT_ZOOM_LEVEL));
      }
   }

   public LatLng getCurrentLocation() {
      // Needs the map to be ready; map is null before that.
      return map.getCameraPosition().target;
   }

   public void setMoveCallback(GoogleMap.OnCameraIdleListener listener) {
      this.mCallback = listener;
   }
}
