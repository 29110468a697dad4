/*
 * Shows each sale tax as a row in a list and opens edit and delete dialogs from the row's icons.
 * getView binds a SaleTax to a new or recycled row, marks the default tax, and wires both icons
 * again on every bind. The icons do nothing until onTaxClickListener is set. Once it is set, its
 * zzb and zza are cast to a CashUserSettingsFragment and an AlertDialog. These are passed,
 * together with the tapped tax, to the click listeners that handle the OK and confirm buttons.
 */
package com.fenmeria.activity.settings

import android.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.android.billingclient.api.QuickOrderPresenter
import com.bupos.R
import com.fenmeria.activity.LoginActivity
import com.fenmeria.model.Constants
import com.fenmeria.model.SaleTax
import com.fenmeria.util.ReviewRatingClickListener

import java.util.concurrent.atomic.AtomicInteger

/**
 * The list is untyped. getItem and getView cast each element to SaleTax, so an element of any
 * other type throws ClassCastException when its row is bound. The context is used only to obtain
 * the inflater.
 */
class SelectSaleTaxListAdapter(mContext: FragmentActivity, private val saleTaxList: ArrayList<*>) :
    BaseAdapter() {
    private val mInflater: LayoutInflater = LayoutInflater.from(mContext)

    /**
     * Must be set before an icon is tapped; while it is null, taps on edit or delete are ignored.
     */
    var onTaxClickListener: QuickOrderPresenter? = null


    override fun getCount(): Int {
        return saleTaxList.size
    }

    override fun getItem(position: Int): Any {
        return saleTaxList[position] as SaleTax
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val view: View
        val holder: ViewHolder
        // Rows are recycled. A new row has its child views looked up once and stored in its tag,
        // and a reused row reads them back, so every row's tag must hold a ViewHolder.
        if (convertView == null) {

            view = mInflater.inflate(R.layout.sale_tax_item, parent, false)
            holder = ViewHolder(
                view.findViewById(R.id.tvSaleTax),
                view.findViewById(R.id.imgEditTax),
                view.findViewById(R.id.imgDeleteTax)
            )

            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ViewHolder
        }

        val tvSaleTax = holder.tvSaleTax

        val imgDeleteSaleTax = holder.imgDeleteTax

        val saleTax = saleTaxList[position] as SaleTax

        // The label is the name, then a percent sign, then the percent's string form, for example
        // VAT %8 when the percent prints as 8.
        tvSaleTax.text = saleTax.name + " %" + saleTax.percent

        // An enable value of 1 marks the default tax: its label gets the default suffix and its
        // delete icon is hidden, so it cannot be deleted from this list. Visibility is set in both
        // branches because a recycled row may still carry the other state.
        if (saleTax.enable == 1) {


            tvSaleTax.append(" (" + LoginActivity.getStringResources().getString(R.string.default_tax) + ")")
            imgDeleteSaleTax.visibility = View.GONE

        } else {
            imgDeleteSaleTax.visibility = View.VISIBLE
        }

        // Edit dialog for the selected sale tax
        holder.imgEditSaleTax.setOnClickListener {
            // The listeners are replaced on each bind, so they capture this position's saleTax and
            // not a tax that a recycled row showed earlier.
            val listener = onTaxClickListener
            if (listener != null) {
                val fragment = listener.zzb as CashUserSettingsFragment
                val parentDialog = listener.zza as AlertDialog
                val builder = AlertDialog.Builder(fragment.activity, R.style.AlertDialogTheme)
                val dialogView = LayoutInflater.from(fragment.activity).inflate(R.layout.saletax_add, null)
                builder.setView(dialogView)
                val btnCancel = dialogView.findViewById<Button>(R.id.btnCancel)
                val btnOk = dialogView.findViewById<Button>(R.id.btnOk)
                val txtDesc = dialogView.findViewById<EditText>(R.id.txtDesc)
                val txtRate = dialogView.findViewById<EditText>(R.id.txtRate)
                val radioType = dialogView.findViewById<RadioGroup>(R.id.radiotype)
                val rbtnAdded = dialogView.findViewById<RadioButton>(R.id.rbtnAdded)
                val rbtnInclude = dialogView.findViewById<RadioButton>(R.id.rbtnInclude)
                btnOk.text = LoginActivity.getStringResources().getString(R.string.update)
                txtDesc.setText(saleTax.name)
                txtRate.setText(saleTax.percent.toString())
                // The AtomicInteger serves as a mutable holder shared by the radio listener, which
                // updates it, and the OK listener, which reads it when saving. It starts at the
                // tax's current type, and any type code other than ADDED_TO_PRICE opens with
                // Included selected.
                val taxType = AtomicInteger()
                if (saleTax.type == Constants.SaleTaxType.ADDED_TO_PRICE.code) {
                    radioType.check(R.id.rbtnAdded)
                    taxType.set(Constants.SaleTaxType.ADDED_TO_PRICE.code)
                } else {
                    radioType.check(R.id.rbtnInclude)
                    taxType.set(Constants.SaleTaxType.INCLUDED_IN_PRICE.code)
                }
                // The dialog is created before the OK listener is built, because that listener
                // receives this dialog along with the parent dialog.
                val dialog = builder.create()
                radioType.setOnCheckedChangeListener { _: RadioGroup, checkedId: Int ->
                    if (checkedId == R.id.rbtnAdded) {
                        taxType.set(Constants.SaleTaxType.ADDED_TO_PRICE.code)
                    } else if (checkedId == R.id.rbtnInclude) {
                        taxType.set(Constants.SaleTaxType.INCLUDED_IN_PRICE.code)
                    }
                }
                // The edit dialog's listener does the checking and saving; the adapter only hands
                // over the fields, the tax, the chosen type and both dialogs.
                btnOk.setOnClickListener(CashUserSettingsDialogClickListener(fragment, txtDesc, txtRate, saleTax, taxType, dialog, parentDialog))
                btnCancel.setOnClickListener { dialog.dismiss() }
                dialog.show()
            }
        }
        // Delete confirmation dialog for the selected sale tax
        imgDeleteSaleTax.setOnClickListener {
            val listener = onTaxClickListener
            if (listener != null) {
                val fragment = listener.zzb as CashUserSettingsFragment
                val parentDialog = listener.zza as AlertDialog
                val builder = AlertDialog.Builder(fragment.activity, R.style.AlertDialogTheme)
                val dialogView = LayoutInflater.from(fragment.activity).inflate(R.layout.dialog_2button, null)
                builder.setView(dialogView)
                val btnCancel = dialogView.findViewById<Button>(R.id.cancel_button)
                val btnConfirm = dialogView.findViewById<Button>(R.id.confirm_button)
                val txtMessage = dialogView.findViewById<TextView>(R.id.txtMessage)
                btnConfirm.text = LoginActivity.getStringResources().getString(R.string.confirm)
                btnCancel.text = LoginActivity.getStringResources().getString(R.string.cancel)
                val message = LoginActivity.getStringResources().getString(R.string.delete_sale_tax_alert)
                // The localized alert text contains an XXX placeholder, which is replaced with the
                // tax name.
                txtMessage.text = message.replace("XXX", saleTax.name)
                val dialog = builder.create()
                btnCancel.setOnClickListener { dialog.dismiss() }
                // Confirming is handled by ReviewRatingClickListener, which receives the fragment,
                // the tax, the parent dialog and this confirmation dialog; Cancel only dismisses.
                btnConfirm.setOnClickListener(ReviewRatingClickListener(fragment, saleTax, parentDialog as Any, dialog, 10))
                dialog.show()
            }
        }

        return view
    }

}
