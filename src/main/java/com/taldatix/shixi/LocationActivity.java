/*
 * Shows a Baidu map of the device position and plans a public-transit route to the city and
 * address passed in the intent. Location fixes arrive in LocationReceiver, and each changed fix
 * starts geocoding the intent address: through AMap's GeocodeSearch when it ends with "大学",
 * through Baidu's GeoCoder otherwise. Geocode results call planTransitRoute from the latest fix,
 * and routeListener draws the first transit line returned. The callbacks share lastLocation, which
 * is the route start, and currentAddress, which stops the same text from being searched twice in a
 * row.
 */
package com.taldatix.shixi;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMapOptions;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.TransitRouteOverlay;
import com.baidu.mapapi.overlayutil.WalkingRouteOverlay;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRoutePlanOption;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.taldatix.shixi.tools.CommonUtils;

public class LocationActivity extends Activity implements View.OnClickListener{
    /**
     * switchLocationMode toggles only between NORMAL and FOLLOWING.
     */
    private MyLocationConfiguration.LocationMode mode;
    private ImageButton backButton;
    private TextView titleText;
    MapView mapView;
    BaiduMap baiduMap;
    Button modeButton;
    ViewGroup mapContainer;
    RoutePlanSearch routeSearch;
    GeoCoder geoCoder;
    /**
     * Latest device position; every route is planned from it.
     */
    LatLng lastLocation;
    GeocodeSearch geocodeSearch;
    WalkingRouteOverlay walkingOverlay;
    TransitRouteOverlay transitOverlay;
    LocationClient locationClient;
    /**
     * Text of the most recent geocode query, compared by searchAddress before each new query.
     */
    private String currentAddress;

    /**
     * Runs for each fix; mapView is null after onDestroy, so late fixes return early.
     */
    public class LocationReceiver implements BDLocationListener{
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null || mapView == null)return;
            MyLocationData locationData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude())
                    .build();
            baiduMap.setMyLocationData(locationData);
            LatLng currentLatlng = new LatLng(location.getLatitude(),location.getLongitude());
            // Only the first fix moves the camera; later fixes leave it where it is.
            if (firstLocate) {
                firstLocate = false;
                MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(currentLatlng);
                baiduMap.animateMapStatus(status);
            }
            // An unchanged position triggers nothing, while any move, however small, re-runs the
            // whole geocode-and-route chain.
            if (lastLocation!=null && currentLatlng.latitude==lastLocation.latitude
                    && currentLatlng.longitude == lastLocation.longitude){

            }else{
                lastLocation = currentLatlng;
                String city = getIntent().getStringExtra("city");
                String address = getIntent().getStringExtra("address");
                // Every search starts from the intent's original address. searchAddress turns a
                // repeat of the current address into a toast instead of a new query, so the
                // remembered address is cleared for each new position.
                currentAddress = null;
                searchAddress(city,address);
            }
        }
    }


    public LocationReceiver locationListener = new LocationReceiver();
    BitmapDescriptor locationIcon;
    /**
     * Cleared by the first fix received.
     */
    boolean firstLocate = true;

    /**
     * Marker icons are rendered from this view; 44000000 is black at alpha 0x44, about 27% opaque.
     */
    private View createLabelView(String title){
        TextView label = new TextView(this);
        label.setText(title);
        label.setTextColor(Color.WHITE);
        label.setBackgroundColor(Color.parseColor("#44000000"));
        return label;
    }
    /**
     * Same label style as createLabelView, wrapped in an InfoWindow anchored at point.
     */
    private InfoWindow createInfoWindow(String title, LatLng point, InfoWindow.OnInfoWindowClickListener clickListener){
        TextView labelView = new TextView(this);
        labelView.setText(title);
        labelView.setTextColor(Color.WHITE);
        labelView.setBackgroundColor(Color.parseColor("#44000000"));
        InfoWindow infoWindow = new InfoWindow(labelView,point,clickListener);
        return infoWindow;
    }

    /**
     * Ends the retry chain: geoListener retries a failed Baidu geocode with the text before the
     * first space, for example "A B" and then "A"; if that also fails, the retry equals
     * currentAddress and this toast stops it.
     */
    private void searchAddress(String city,String address){
        if (address.equals(currentAddress)){
            CommonUtils.showToast("抱歉未能帮你找到路线！",LocationActivity.this);
        }else{
            currentAddress = address;
            // Addresses ending in 大学 go to AMap, whose results come back in a different coordinate
            // frame and are passed through convertToBd09.
            if (currentAddress.endsWith("大学")){
                GeocodeQuery query = new GeocodeQuery(address,city);
                geocodeSearch.getFromLocationNameAsyn(query);
            }else {
                geoCoder.geocode(new GeoCodeOption().city(city).address(address));
            }
        }
    }

    /**
     * Builds the MapView in code, without zoom or scale controls, and fills the container with it;
     * -1 is MATCH_PARENT for both sizes.
     */
    private void initMap(){
        BaiduMapOptions option = new BaiduMapOptions()
                .zoomControlsEnabled(false)
                .scaleControlEnabled(false);
        mapView = new MapView(this,option);
        mapContainer.addView(mapView,-1,-1);
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(true);
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // A marker click plans a route from the current fix to that marker, and returning true
        // consumes the click. A drawn transit overlay later takes over this listener.
        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                LocationActivity.this.planTransitRoute(lastLocation,marker.getPosition());
                return true;
            }
        });
    }

    /**
     * Shifts a point from AMap's coordinate frame into BD-09, the frame used by the Baidu map and
     * the bd09ll fixes. It scales and rotates the point by tiny position-dependent terms and then
     * adds offsets, so the output lies roughly 0.0065 east and 0.006 north of the input.
     */
    LatLng convertToBd09(LatLng source){
        double x = source.longitude;
        double y = source.latitude;
        double xPi = Math.PI * 3000.0 / 180.0;
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * xPi);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * xPi);
        double bdLon = z * Math.cos(theta) + 0.0065;
        double bdLat = z * Math.sin(theta) + 0.006;
        return new LatLng(bdLat,bdLon);
    }
    /**
     * Asks for GPS-assisted fixes already in bd09ll, so they match the map without conversion;
     * each fix goes to locationListener.
     */
    public void startLocation(){
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(locationListener);
        LocationClientOption options = new LocationClientOption();
        options.setOpenGps(true);
        options.setCoorType("bd09ll");
        options.setScanSpan(10);
        locationClient.setLocOption(options);
        locationClient.start();
    }
    OnGetRoutePlanResultListener routeListener = new OnGetRoutePlanResultListener() {
        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
            if (walkingRouteResult!=null&&walkingRouteResult.getRouteLines()!=null){
                try{
                    if (walkingRouteResult.getRouteLines().size()>0){
                        if (walkingOverlay!=null){
                            walkingOverlay.removeFromMap();
                        }
                        walkingOverlay = new WalkingRouteOverlay(mapView.getMap());
                        walkingOverlay.setData(walkingRouteResult.getRouteLines().get(0));
                        walkingOverlay.addToMap();
                        walkingOverlay.zoomToSpan();
                    }
                    return;
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            CommonUtils.showToast("那里似乎太遥远了",LocationActivity.this);
        }
        @Override
        public void onGetTransitRouteResult(TransitRouteResult result) {
            try{
                if (result ==null || result.error!= SearchResult.ERRORNO.NO_ERROR){
                    Toast.makeText(LocationActivity.this,"抱歉，未找到结果",Toast.LENGTH_SHORT).show();
                }
                if (result.error== SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR){
                    CommonUtils.showToast(result.getSuggestAddrInfo().toString(),LocationActivity.this);
                }else if(result.error== SearchResult.ERRORNO.NO_ERROR){
                    if (transitOverlay!=null)transitOverlay.removeFromMap();
                    transitOverlay = new TransitRouteOverlay(baiduMap);
                    // From here on, marker clicks go to the overlay instead of the
                    // planTransitRoute listener set in initMap.
                    baiduMap.setOnMarkerClickListener(transitOverlay);
                    transitOverlay.setData(result.getRouteLines().get(0));
                    transitOverlay.addToMap();
                    transitOverlay.zoomToSpan();
                }
            }catch(Exception e){
                CommonUtils.showToast("那里似乎太遥远了",LocationActivity.this);
            }
        }
        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult result) {
        }
    };
    /**
     * The search is limited to the intent's city, and the result arrives in
     * routeListener.onGetTransitRouteResult.
     */
    public void planTransitRoute(LatLng start,LatLng end){
        String city = getIntent().getStringExtra("city");
        PlanNode startNode = PlanNode.withLocation(start);
        PlanNode endNode = PlanNode.withLocation(end);
        routeSearch.transitSearch(new TransitRoutePlanOption()
                .city(city)
                .from(startNode)
                .to(endNode)
        );
    }
    /**
     * The button label shows the mode just switched to, and each switch rebuilds the configuration
     * with locationIcon; any other mode is left unchanged.
     */
    public void switchLocationMode(){
        switch (mode){
            case NORMAL:
                modeButton.setText("跟随");
                mode = MyLocationConfiguration.LocationMode.FOLLOWING;
                baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mode, true, locationIcon));
                break;
            case FOLLOWING:
                modeButton.setText("普通");
                mode = MyLocationConfiguration.LocationMode.NORMAL;
                baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mode, true, locationIcon));
                break;
            default:
                break;
        }
    }
    OnGetGeoCoderResultListener geoListener = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
            if (geoCodeResult==null||geoCodeResult.error!= SearchResult.ERRORNO.NO_ERROR||geoCodeResult.getLocation()==null){
                // retry with only the first part of the address
                String city = getIntent().getStringExtra("city");
                String address = getIntent().getStringExtra("address");
                // An address without spaces retries with itself, which searchAddress turns into
                // the final toast.
                String firstPart = address.split(" ")[0];
                searchAddress(city,firstPart);
            }else{
                InfoWindow infoWindow = createInfoWindow(geoCodeResult.getAddress(),geoCodeResult.getLocation(),null);
                baiduMap.showInfoWindow(infoWindow);
                planTransitRoute(lastLocation,geoCodeResult.getLocation());
            }
        }
        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
            if(reverseGeoCodeResult != null && reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR){

            }
        }
    };
    GeocodeSearch.OnGeocodeSearchListener geocodeListener = new GeocodeSearch.OnGeocodeSearchListener() {
        @Override
        public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
            try{
                if (i==0&&geocodeResult!=null&&geocodeResult.getGeocodeAddressList()!=null&&geocodeResult.getGeocodeAddressList().size()>0){
                    for (GeocodeAddress ga : geocodeResult.getGeocodeAddressList()){
                        LatLng target = new LatLng(ga.getLatLonPoint().getLatitude(),ga.getLatLonPoint().getLongitude());
                        LatLng targetEx = convertToBd09(target);
                        String address = ga.getFormatAddress();
                        BitmapDescriptor icon = BitmapDescriptorFactory.fromView(createLabelView(address));
                        MarkerOptions options = new MarkerOptions()
                                .icon(icon)
                                .zIndex(9)
                                .position(targetEx)
                                .title(address);
                        baiduMap.addOverlay(options);
                        planTransitRoute(lastLocation,targetEx);
                    }
                }
            }catch(Exception e){

            }
        }

        @Override
        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {

        }
    };


    /**
     * Only the back button and the mode button register this listener, so any view other than back
     * toggles the mode.
     */
    @Override
    public void onClick(View v) {
        if (v==backButton){
            finish();
        }else{
            switchLocationMode();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Baidu SDK is initialised before the layout is inflated and any map view is built.
        SDKInitializer.initialize(this.getApplicationContext());
        setContentView(R.layout.map_show_layout);
        titleText = (TextView)findViewById(R.id.top_bar_title_id); titleText.setText("路线");
        backButton = (ImageButton)findViewById(R.id.top_bar_back_btn_id);backButton.setOnClickListener(this);
        backButton.setImageResource(R.drawable.top_back_btn);
        mapContainer = (ViewGroup) findViewById(R.id.map_container_layout_id);
        modeButton = (Button) findViewById(R.id.map_node_button_id);
        mode = MyLocationConfiguration.LocationMode.NORMAL; modeButton.setText("普通");modeButton.setOnClickListener(this);
        // initMap needs mapContainer, which is found just above.
        initMap();
        startLocation();
        routeSearch = RoutePlanSearch.newInstance();
        routeSearch.setOnGetRoutePlanResultListener(routeListener);
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(geoListener);
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(geocodeListener);
    }

    @Override
    protected void onDestroy() {
        // Fixes are stopped first; mapView is then destroyed and set to null so that
        // LocationReceiver ignores any late fix.
        locationClient.stop();
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        mapView = null;
        geoCoder.destroy();
        routeSearch.destroy();
        super.onDestroy();
    }
    @Override
    protected void onPause() {
        // The activity's pause is forwarded to the MapView, as its lifecycle requires.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The activity's resume is forwarded to the MapView, as its lifecycle requires.
        mapView.onResume();
        super.onResume();
    }
}
