/*
 * Shows a list of products, received as a serialized list in the intent, both as red markers on a
 * Google map and as a horizontal carousel that settles on one card at a time. Each marker stores
 * its product's list index as its tag, which ties the two views together. Tapping a marker scrolls
 * the carousel to that card, and when the carousel stops scrolling the camera moves to the visible
 * product's location. The map is filled in onMapReady, using the productList loaded in onCreate,
 * and the camera is fitted to all markers once the map finishes loading.
 */
package com.talreRix.activity

import android.os.Bundle
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapFragment
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.product.raseel.R
import com.talreRix.Utility.Log
import com.talreRix.homepage.ProductListAdapter
import com.talreRix.listeners.OnListItemSelectedListeners
import com.talreRix.models.product.ProductDescription
import com.talreRix.structure.BaseActivity

import java.util.ArrayList
import java.util.HashMap

class MapActivity : BaseActivity(), OnMapReadyCallback {

    /**
     * Shared by onCreate and the scroll listener, which asks it which card is showing once
     * scrolling stops.
     */
    private var layoutManager: LinearLayoutManager? = null
    var googleMap: GoogleMap? = null
    private var productList: ArrayList<ProductDescription> = ArrayList()
    /**
     * Maps each added marker to its product; if it is still empty after the loop in onMapReady, no
     * location had coordinates.
     */
    private var markerProducts: HashMap<Marker, ProductDescription> = HashMap()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_map)
        findViewById<TextView>(R.id.tvHeading).setText(getString(R.string.map_view))

        // The caller must pass an ArrayList of ProductDescription under dataList. The adapter and
        // the markers both index into this same list, so their positions line up.
        productList = intent.getSerializableExtra("dataList") as ArrayList<ProductDescription>

        val mapFragment = MapFragment.newInstance()
        val mapFragment1 =
            fragmentManager.findFragmentById(R.id.map) as MapFragment

       mapFragment1.getMapAsync(this)




        layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager

        var adapter = ProductListAdapter(this,productList,object : OnListItemSelectedListeners{
            override fun onListItemSelected(
                operation: String,
                `object`: ArrayList<Any>?,
                position: Int
            ) {

            }
        },"",false)

        // PagerSnapHelper settles the carousel on one card after each fling, so the first visible
        // item is the card the user stopped on.
        var snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        attachScrollListener()
    }

    override fun onMapReady(map: GoogleMap?) {
        val builder =
            LatLngBounds.Builder()
        googleMap = map
        for(i in 0 until  productList.size){
            // Products whose latitude is null get no marker and are left out of the bounds, but
            // they still appear in the carousel.
            if (productList[i].location!!.latitude!=null){
                var marker = googleMap!!.addMarker(
                    MarkerOptions().position(
                        LatLng(
                            productList[i].location!!.latitude!!,
                            productList[i].location!!.longitude!!
                        )
                    ).title(productList[i].title)
                        .snippet(productList[i].location!!.googleAddress!!)
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
                )
                // The tag holds the list index, which is also the carousel position read back in
                // the marker click listener.
                marker.tag = i
                builder.include(marker.position)
                markerProducts[marker] = productList[i]
            }
        }
        // build() throws when no marker was included, so the camera stays put without one.
        if (markerProducts.isEmpty()) return
        val bounds: LatLngBounds = builder.build()

        googleMap!!.setPadding(0, 0, 0, 200)

        // newLatLngBounds with only a padding needs the map to know its size, so the fit waits for
        // onMapLoaded; the 20 pixels keep edge markers off the border.
        googleMap!!.setOnMapLoadedCallback(object : GoogleMap.OnMapLoadedCallback{
            override fun onMapLoaded() {
               googleMap!!.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 20))
            }
        })

        googleMap!!.setOnMarkerClickListener(object : GoogleMap.OnMarkerClickListener{
            override fun onMarkerClick(marker: Marker): Boolean {
                findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(marker.tag as Int)
                         // Returning false keeps the map's default action of centring on the
                         // marker and opening its info window.
                         return false
        }
        })
    }

    fun attachScrollListener(){
        findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Acts only once scrolling has stopped, and a card with no latitude leaves the
                // camera where it is.
                if(newState == RecyclerView.SCROLL_STATE_IDLE)
                {
                    Log.d("Current position=",layoutManager!!.findFirstVisibleItemPosition().toString() +"")
                    var productDescription: ProductDescription = productList!![layoutManager!!.findFirstVisibleItemPosition()]
                    if (productDescription.location!!.latitude != null)
                        googleMap?.animateCamera(CameraUpdateFactory.newLatLng(LatLng(productDescription.location!!.latitude!!,productDescription.location!!.longitude!!)))
                }
            }
        })

    }

}
