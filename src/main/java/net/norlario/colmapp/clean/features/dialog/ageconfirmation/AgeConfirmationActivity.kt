/*
 * Shows a full-screen age confirmation for the product passed in the "product" intent extra. The
 * checkbox listener keeps hasAgreedTermAndConditions current, and the confirm button reads it. A
 * signed-in user's agreement goes to the presenter, which calls userAgreementAccepted after the
 * server update succeeds. A guest gets the preference flag and the adult observer set locally, and
 * userAgreementAccepted is called directly. userAgreementAccepted adds the product to the cart and
 * finishes. Declining sets the shared adult observer to false before going back.
 */
package net.norlario.colmapp.clean.features.dialog.ageconfirmation

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.Toast

import net.norlario.colmapp.R
import net.norlario.colmapp.clean.base.BaseActivity
import net.norlario.colmapp.clean.base.IView
import net.norlario.colmapp.model.entities.Product
import net.norlario.colmapp.utils.ColmappCallBack
import net.norlario.colmapp.utils.cart.ShoppingCartUIUtility
import net.norlario.colmapp.utils.user.UserUtility

class AgeConfirmationActivity : BaseActivity(),AgeConfirmationContract.View{

    private val presenter = AgeConfirmationPresenter()
    /**
     * Follows the checkbox state. While it is false, the confirm button only shows a toast and
     * changes nothing.
     */
    private var hasAgreedTermAndConditions = false
    /**
     * Stays null when the intent has no "product" extra. In that case the cart step is skipped.
     */
    private var product:Product? =null



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.modal_overage)
        presenter.attach(this)
        setEvents()
        // Read after the listeners are attached. This works because they only read product when
        // clicked.
        product = intent.getParcelableExtra("product")
    }

    private fun setEvents() {
        findViewById<FrameLayout>(R.id.button_main_1).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                val isGuestUser = UserUtility.isGuestUser()
                if(hasAgreedTermAndConditions){
                    if(!isGuestUser){
                        // For a signed-in user, this screen only closes when the presenter reports
                        // success. If the request fails, the screen stays open.
                        presenter.updateUserAgeAgreement(product = product)
                    }else{
                        presenter.setGuessIsAdultProperty(true)

                        // Only false is turned into true. A null value is left as it is, because
                        // null == false is false.
                        if(UserUtility.getIsAdultObserver()!!.value == false){
                            UserUtility.getIsAdultObserver()!!.value = true
                        }

                        // When product is null, userAgreementAccepted is never reached, so a guest
                        // stays on this screen.
                        product?.let {
                            userAgreementAccepted(it)
                        }
                    }
                }
                else{
                    Toast.makeText(this@AgeConfirmationActivity, "Se deben de aceptar los terminos y condiciones para poder proceder", Toast.LENGTH_LONG).show()
                }
            }
        })

        findViewById<FrameLayout>(R.id.button_main_2).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // Only true is turned into false. A null value stays null.
                if(UserUtility.getIsAdultObserver()!!.value == true){
                    UserUtility.getIsAdultObserver()!!.value =false

                }

                super@AgeConfirmationActivity.onBackPressed()
            }

        })

        findViewById<ImageButton>(R.id.closeButton).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // Unlike the decline button, closing leaves the adult observer untouched.
                super@AgeConfirmationActivity.onBackPressed()
            }
        })

        findViewById<CheckBox>(R.id.checkBox).setOnCheckedChangeListener(object: CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(p0: CompoundButton?, p1: Boolean) {
                hasAgreedTermAndConditions = p1
            }
        })
    }

    /**
     * Reached from the presenter's success callback and from the guest branch. The cart add uses
     * an empty callback, and finish runs right after add is called, without waiting for its
     * result.
     */
    override fun userAgreementAccepted(product: Product?) {
        if(product!=null){
            ShoppingCartUIUtility.getInstance()!!.add(product, this@AgeConfirmationActivity, object : ColmappCallBack<Any?> {
                override fun onReady(result: Any?) {}
            })
        }
        finish()
    }
}
