/*
 * Shows the child list under the contract-signing title, and tapping a child opens that child's
 * contract form list.
 */
package dk.velberel.bnet.area.genericform.fragments.contractsigning

import android.os.Bundle
import android.view.View

import dk.velberel.bnet.R
import dk.velberel.bnet.fragments.ChildListFragment
import dk.velberel.bnet.models.UserObjectModel

class ContractSigningChildListFragment : ChildListFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupTopbar(getString(R.string.more_menu_contract_signing_title), false, false)
    }

    override fun onUserItemClick(item: UserObjectModel<*>) {
        val genFrag = ContractSigningFormListFragment.newInstance(item)
        activityCallback.switchFragment(genFrag)
    }

    /**
     * Only the title is applied, so the accept and cancel flags are ignored and the top bar never
     * shows those actions here.
     */
    override fun setupTopbar(title: String, hasAccept: Boolean, hasCancel: Boolean) {
        mTopBar.setTitle(title)
    }


    companion object {

        @JvmStatic
        fun newInstance(): ContractSigningChildListFragment {
            return ContractSigningChildListFragment()
        }
    }
}
