/*
 * Abstract base for screens that list child profiles and let the user pick one. getRealView
 * inflates the layout, finds the top bar and list, and builds an adapter. The adapter uses either
 * the children given to setChildrenToBePicked or the profile's own child list. Each child is
 * converted to a UserObjectModel through the overridable getChildList, and taps are passed to the
 * subclass's onUserItemClick.
 */
package dk.velberel.bnet.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util.CommonHelpers
import dk.velberel.bnet.R
import dk.velberel.bnet.adapters.GenericAdapter
import dk.velberel.bnet.adapters.UserItemHolder
import dk.velberel.bnet.fragments.settings.listeners.OnUserItemClickListener
import dk.velberel.bnet.models.UserObjectModel
import dk.velberel.bnet.models.profile.Child
import dk.velberel.bnet.models.profile.Profile
import dk.velberel.bnet.sharedmenu.MenuTopbar
import dk.velberel.bnet.utils.GeneralUtils

/*
 * Fragment for showing a list of children (child profiles).
 */
abstract class ChildListFragment : BaseFragment(), OnUserItemClickListener {
    lateinit var mTopBar: MenuTopbar
    lateinit var mRecycleView: RecyclerView
    private lateinit var mMainView: View
    /**
     * Null until setChildrenToBePicked is called. Null means the profile's full child list is
     * shown.
     */
    private var childrenToPresent : List<Child>? = null

    override fun normalResume() {}
    abstract override fun onUserItemClick(item: UserObjectModel<*>)

    private fun initViews() {
        mTopBar = mMainView.findViewById(R.id.topbar_fragment_child_list)
        mRecycleView = mMainView.findViewById(R.id.recycleview_fragment_child_list)
        val layout = LinearLayoutManager(context)
        mRecycleView.layoutManager = layout
    }

    private fun initAdapter() {
        // The choice is made once, when the view is created. Setting children afterwards does not
        // rebuild this adapter.
        val data = if (childrenToPresent != null) childrenToPresent!! else Profile.getInstance().childList
        mRecycleView.adapter = object : GenericAdapter<UserObjectModel<*>>(
                context, getChildList(data)) {
            override fun setViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder? {
                val inflater = LayoutInflater.from(viewGroup.context)
                val viewT = inflater.inflate(R.layout.user_selection_item, viewGroup, false)
                return UserItemHolder(viewT)
            }

            override fun onBindData(holder: RecyclerView.ViewHolder, item: UserObjectModel<*>, position: Int) {
                val userHolder = holder as UserItemHolder
                userHolder.displayName.text = item.name
                // Each row hands its own model to the abstract click handler, which subclasses
                // implement.
                userHolder.mainView.setOnClickListener { onUserItemClick(item) }
                userHolder.profilePicture.setInitials(GeneralUtils.getInitials(item.name))
                CommonHelpers.loadNetworkImage(userHolder.profilePicture, item.profileImageUrl)
            }
        }
    }

    private fun parseToUserObjectModel(children: List<Child>): List<UserObjectModel<*>> {
        val parsedChildren = mutableListOf<UserObjectModel<*>>()
        for (child in children) {
            // Only id, display name, image URL and the institution id are carried into the model.
            val um = UserObjectModel<Any?>(child.id, child.displayName, child.profileImageUrl)
            um.institutionObjectId = child.institution.InstitutionId
            parsedChildren.add(um)
        }

        return parsedChildren
    }

    open fun getChildIfOnlyOne(): Child? {
        // Looks only at children set through setChildrenToBePicked. With none set it returns null,
        // even if the profile has a single child.
        if  (childrenToPresent == null) return null

        return if (childrenToPresent!!.size == 1) {
            childrenToPresent!![0]
        } else {
            null
        }
    }

    /**
     * Override point for subclasses to change which rows are shown. The default maps every child
     * in order.
     */
    open fun getChildList(children: List<Child>): List<UserObjectModel<*>>? {
        return parseToUserObjectModel(children)
    }

    override fun getRealView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mMainView = inflater!!.inflate(R.layout.fragment_child_list, container, false)
        // initViews must run before initAdapter, which assigns an adapter to the list that
        // initViews finds.
        initViews()
        initAdapter()
        return mMainView
    }

    fun setChildrenToBePicked(children: List<Child>) {
        childrenToPresent = children
    }

}
