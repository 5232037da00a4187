/*
 * Shows a bottom popup listing provinces. onCreate starts the network request, wires up the close
 * icon and attaches an AddressAdapterPop to a vertical RecyclerView. When the request emits a
 * list, onNext stores it in dataList and gives that same list to the adapter before redrawing,
 * which keeps row positions and dataList indices aligned. A tap on a row posts an AddressEvent
 * with that entry's name and id on the default EventBus, then closes the popup. The subscription
 * handle is kept so that onDismiss can dispose of it.
 */
package com.belvibex.userlibrary.ui.userpage

import android.content.Context

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belvibex.runtimelibrary.common.OnItemViewClickListener
import com.belvibex.runtimelibrary.common.network.RetrofitUtils
import com.belvibex.runtimelibrary.common.network.ServiceCreator
import com.belvibex.runtimelibrary.event.AddressEvent
import com.belvibex.runtimelibrary.util.MyLog
import com.belvibex.userlibrary.R
import com.belvibex.userlibrary.api.UserApi
import com.belvibex.userlibrary.model.AddressBean
import com.google.gson.Gson
import com.lxj.xpopup.core.BottomPopupView

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import java.util.ArrayList

import org.greenrobot.eventbus.EventBus

class AddressPop(context: Context) : BottomPopupView(context) {
    /**
     * Starts empty, so the adapter shows no rows until onNext replaces it with the received list.
     */
    private var dataList: List<AddressBean> = ArrayList()
    private lateinit var addressAdapterPop: AddressAdapterPop
    private var provinceDisposable: Disposable? = null

    override fun getImplLayoutId(): Int {
        return R.layout.addresses_porforte_pop
    }

    override fun onCreate() {
        super.onCreate()
        //获取省市
        getAddress()

        val porforte_addresses_closer: AppCompatImageView = findViewById(R.id.ivAddressCloser)
        porforte_addresses_closer.setOnClickListener {
            dismiss()
        }
        addressAdapterPop = AddressAdapterPop(
            context,
            dataList,
            object : OnItemViewClickListener<Int> {
                override fun onItemViewClick(data: Int) {
                    super.onItemViewClick(data)
                    // The tapped position indexes dataList, which is the list the adapter displays
                    // after onNext, so position 0 maps to the first row shown.
                    EventBus.getDefault()
                        .post(AddressEvent(dataList[data].name, dataList[data].id))
                    dismiss()
                }
            })
        val recycler_province: RecyclerView = findViewById(R.id.mProvinceRecyclerView)

        recycler_province.adapter = addressAdapterPop

        recycler_province.layoutManager = LinearLayoutManager(recycler_province.context, RecyclerView.VERTICAL, false)

    }

    private fun getAddress() {
        val serviceUser = ServiceCreator.create(UserApi::class.java)

        serviceUser.getProvince()
            .compose(RetrofitUtils.transformer())
            .subscribe(object : Observer<ArrayList<AddressBean>> {
                override fun onSubscribe(d: Disposable) {
                    // Kept so that onDismiss can cancel the request.
                    provinceDisposable = d
                    MyLog.Logd("updateUser onSubscribe")
                }

                override fun onError(e: Throwable) {
                    MyLog.Logd("updateUser onError is " + e.toString())
                }


                override fun onComplete() {
                    MyLog.Logd("updateUser onComplete")
                }

                override fun onNext(t: ArrayList<AddressBean>) {
                    dataList = t
                    addressAdapterPop.data = dataList
                    // Rebinds every row, since the whole list has been replaced.
                    addressAdapterPop.notifyDataSetChanged()
                }

            })
    }

    override fun onDismiss() {
        // Stops further callbacks once the popup is gone. The safe call covers the case where
        // onSubscribe never ran and the handle is still null.
        provinceDisposable?.dispose()
        super.onDismiss()
    }


}
