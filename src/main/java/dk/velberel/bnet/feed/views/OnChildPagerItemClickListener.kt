/*
 * Callbacks for a child pager: profile image created and page selection.
 */
package dk.velberel.bnet.feed.views

import dk.velberel.bnet.models.profile.Child

interface OnChildPagerItemClickListener {
     fun onCreatedProfileImage(child: Child)
     fun selectPage(child: Child?, position: Int)
}
