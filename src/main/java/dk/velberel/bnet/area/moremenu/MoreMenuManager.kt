/*
 * Drives the navigation drawer's contents. prepareNavigationLists gathers the ids of drawer
 * entries and header action buttons that the current profile and config allow, and stores them in
 * Config.itemIds. configNavigation then walks the menu's direct items and sets each one's
 * visibility from that stored list, the additional module ids and the profile's children, while
 * setNavMenuTitles fills in localized titles. State is shared only through the Config, Profile and
 * ApplicationContext singletons, so configNavigation reflects whatever Config.itemIds held when it
 * runs, and calling prepareNavigationLists first keeps the two in step. setNavMenuTitles never
 * touches visibility, so its order relative to the others does not matter.
 */
package dk.velberel.bnet.area.moremenu

import android.content.Context
import android.view.Menu
import android.view.MenuItem

import app.util.CommonHelpers

import com.google.android.material.navigation.NavigationView

import dk.velberel.bnet.R
import dk.velberel.bnet.api.AppConfig
import dk.velberel.bnet.api.ApplicationContext
import dk.velberel.bnet.api.Config
import dk.velberel.bnet.models.profile.Profile
import dk.velberel.bnet.utils.ConfigUtils.CustomerFeatureType
import dk.velberel.bnet.utils.GeneralUtils

import java.util.ArrayList

class MoreMenuManager {

  /**
   * Handles all NavigationView items
   */
  companion object {
    /**
     * Visits only the menu's direct items through size and getItem, so entries nested inside
     * submenus are not reached by the loop.
     */
    fun configNavigation(navigationView: NavigationView) {
      val nemMenuItem = navigationView.menu.findItem(R.id.nav_nemplads_notification)
      // This runs before the loop, so if this id is also a direct menu item, the loop's own
      // decision overwrites this flag.
      nemMenuItem.isVisible = Config.role_has_nemplads_availability_notification

      for (i in 0 until navigationView.menu.size()) {
        val item = navigationView.menu.getItem(i)

        // Ids registered as additional modules are checked against Config.additionItemIds instead,
        // and they bypass the child-count rule below.
        if (ApplicationContext.getInstance().addtionModules.contains(item.itemId)) {
          //handle additional modules.
          item.isVisible = AppConfig.hasSpecificalItem(item.itemId, Config.additionItemIds)
        } else {
          //without children, only specific items may be shown
          if (Profile.getInstance().childList.size != 0 || item.itemId == R.id.nav_feed
              || item.itemId == R.id.nav_mail_all || item.itemId == R.id.nav_logout || item.itemId == R.id.nav_nemplads) {
            //handle base modules
            item.isVisible = AppConfig.hasItem(item.itemId, Config.itemIds)

            // nav_nemplads needs a second condition. It stays visible only if hasItem passed and
            // the profile has at least one nemplads child. For example, hasItem true with an empty
            // nemPladsChildList gives false, so the item is hidden.
            if (item.itemId == R.id.nav_nemplads) {
              var isImplads = item.isVisible

              // The null test comes first so that size is never read on a missing list.
              if (Profile.getInstance().nemPladsChildList == null || Profile.getInstance().nemPladsChildList.size == 0) {
                isImplads = false
              }
              item.isVisible = isImplads
            }
          } else {
            // The profile has no children and the id is none of nav_feed, nav_mail_all, nav_logout
            // or nav_nemplads, so the item is hidden whatever Config.itemIds contains. For
            // example, nav_gallery with an empty childList ends here.
            item.isVisible = false
          }
        }

        // This runs after every branch above, so the logout group stays visible even if an earlier
        // rule hid it.
        if (item.itemId == R.id.nav_logout_group) {
          item.setVisible(true)
        }
      }
    }

    /**
     * Create a list of feature which the customer wants to show in the navigation drawer
     */
    fun prepareNavigationLists() {
      // Feed, its meta icon, multiple actions and logout are added unconditionally. Every other id
      // depends on child access, a customer feature or a config flag.
      val list = ArrayList<Int>()

      list.add(R.id.nav_feed)
      list.add(R.id.feed_meta_icon)

      list.add(R.id.multiple_actions)
      list.add(R.id.nav_logout)

      // Involving all children
      if (Profile.getInstance().doesAnyChildHasAccess(CustomerFeatureType.GALLERY)) {
        list.add(R.id.nav_gallery)
      }

      // Several features add two ids, the drawer entry and a matching header action button, so the
      // same access check gates both.
      if (Profile.getInstance().doesAnyChildHasAccess(CustomerFeatureType.VACATION)) {
        list.add(R.id.nav_vacation)
        list.add(R.id.bnet_header_fab_vacation)
      }

      if (Profile.getInstance().doesAnyChildHasAccess(CustomerFeatureType.ILLNESS)) {
        list.add(R.id.nav_illness)
        list.add(R.id.bnet_header_fab_sickness)
      }

      if (Profile.getInstance().doesAnyChildHasAccess(CustomerFeatureType.CHECKIN_OUT)) {
        list.add(R.id.nav_pickup)
        list.add(R.id.bnet_header_fab_pickup)
      }

      if (Profile.getInstance().doesAnyChildHasAccess(CustomerFeatureType.CHECKIN_MESSAGE)) {
        list.add(R.id.nav_dailymessages)
        list.add(R.id.bnet_header_fab_dailymessage)
      }

      if (Profile.getInstance().doesAnyChildHasAccess(CustomerFeatureType.HOLIDAY_PERIODS)) {
        list.add(R.id.nav_holiday_periods)
      }

      // Gated by a global config flag rather than by any child's access, like the nemplads ids and
      // the generic contact info below.
      if (Config.vacationPeriods) {
        list.add(R.id.nav_vacation_periods)
      }

      if (Profile.getInstance().doesAnyChildHasAccess(CustomerFeatureType.MESSENGER)) {
        list.add(R.id.nav_contact_book)
      }

      if (Profile.getInstance().doesAnyChildHasAccess(CustomerFeatureType.BULLITIN)) {
        list.add(R.id.nav_bulletin)
      }

      if (Profile.getInstance().doesAnyChildHasAccess(CustomerFeatureType.CHILD_REPPORT)) {
        list.add(R.id.nav_child_report)
      }
      // Playdate
      if (Profile.getInstance().doesAnyChildHasAccess(CustomerFeatureType.PLAYDATE)) {
        list.add(R.id.nav_playdate)
      }

      // Nempost
      if (Profile.getInstance().doesAnyChildHasAccess(CustomerFeatureType.NEMPOST)) {
        list.add(R.id.nav_mail_all)
        list.add(R.id.bnet_header_fab_composemail)
      }

      if (Profile.getInstance().doesAnyChildHasAccess(CustomerFeatureType.INDEXCARD)) {
        list.add(R.id.nav_indexcard)
      }

      if (Profile.getInstance().doesAnyChildHasAccess(CustomerFeatureType.CHILD_CONTACT)) {
        list.add(R.id.nav_address_list)
      }

      if (Profile.getInstance().doesAnyChildHasAccess(CustomerFeatureType.PERMISSION)) {
        list.add(R.id.nav_questionnaire)
      }

      if (Profile.getInstance().doesAnyChildHasAccess(CustomerFeatureType.CALENDAR)) {
        list.add(R.id.nav_calendar_hub)
      }

      if (Profile.getInstance().doesAnyChildHasAccess(CustomerFeatureType.TIME_MANAGEMENT)) {
        list.add(R.id.nav_basis_invoice)
      }

      // Both nemplads ids are added on the config flag alone. configNavigation still hides
      // nav_nemplads when the profile has no nemplads children.
      if (Config.hasNemplads) {
        list.add(R.id.nav_contact_nemplads)
        list.add(R.id.nav_nemplads)
      }

      // Sepa
      if (Profile.getInstance().doesAnyChildHasAccess(CustomerFeatureType.SEPA)) {
        list.add(R.id.nav_sepa)
      }

      // Child access management
      if (Profile.getInstance().doesAnyChildHasAccess(CustomerFeatureType.CHILD_ACCESS_MANAGEMENT)) {
        list.add(R.id.nav_child_access_management)
      }

      // voucher
      if (Profile.getInstance().doesAnyChildHasAccess(CustomerFeatureType.VOUCHER)) {
        list.add(R.id.nav_voucher)
      }

      if (Profile.getInstance().doesAnyChildHasAccess(CustomerFeatureType.VACCINATION_DOCUMENTATION)) {
        list.add(R.id.nav_vaccination_documentation)
      }

      // contract signing
      if (Profile.getInstance().customerFeature(CustomerFeatureType.contract_signing)) {
        // Contract signing is gated by the customer-level customerFeature check instead of
        // doesAnyChildHasAccess.
        list.add(R.id.nav_contract_signing)
      }

      // User feedback
      if (Profile.getInstance().doesAnyChildHasAccess(CustomerFeatureType.USER_FEEDBACK)) {
        list.add(R.id.nav_user_access_role_management)
      }

      if (Profile.getInstance().doesAnyChildHasAccess(CustomerFeatureType.PORTFOLIO)) {
        list.add(R.id.nav_portfolio)
      }

      if (Profile.getInstance().doesAnyChildHasAccess(CustomerFeatureType.TERMINATION_CONTRACT)) {
        list.add(R.id.nav_termination_contract)
      }

      if (Config.has_nav_contact_info_generic) {
        list.add(R.id.nav_contact_info)
      }


      // Assigns a fresh converted array to Config.itemIds, replacing the previous one, so ids
      // allowed for an earlier profile are dropped. This is the list configNavigation checks
      // through AppConfig.hasItem.
      Config.itemIds = GeneralUtils.convertIntegers(list)
    }

    /**
     * Locales all labels used in the NavigationView
     * @param menu the menu from NavigationView
     * @param context to fetch res strings
     */
    fun setNavMenuTitles(menu: Menu, context: Context) {
      // Set all menu item titles; each call titles the given item and returns the item with the next id
      val calendarItem = CommonHelpers.setMenuItemTitleById(context, R.string.drawer_item_feed, menu.findItem(R.id.nav_feed), menu,
          R.id.nav_calendar_hub)
      // The string passed here titles calendarItem, which is nav_calendar_hub. Throughout this
      // chain, each call's string lands on the id named in the previous call.
      val contactBookItem = CommonHelpers.setMenuItemTitleById(context, R.string.drawer_nav_item_calendar, calendarItem,
          menu,
          R.id.nav_contact_book)

      //set correct contactbook title
      if (Config.client_translation_key_contactbook.equals("contact_book_title")) {
        // Only these two key values are recognised. Any other value leaves nav_contact_book with
        // whatever title it already had.
        contactBookItem.title = context
            .getString(R.string.contact_book_title)
      } else if (Config.client_translation_key_contactbook.equals("contact_book_title_alt")) {
        contactBookItem.title = context
            .getString(R.string.contact_book_title_alt)
      }
      // Titles nav_dailymessages, then gives the returned nav_pickup item tabbar_item_attendance
      // directly.
      CommonHelpers.setMenuItemTitleById(context, R.string.drawer_nav_item_dailymessage,
          menu.findItem(R.id.nav_dailymessages), menu, R.id.nav_pickup).setTitle(R.string.tabbar_item_attendance)

      var item = CommonHelpers.setMenuItemTitleById(context, R.string.Kontakter, menu.findItem(R.id.nav_nemomsorg_contacts), menu, R.id.nav_illness)
      // This shows the chain offset: tabbar_item_sick goes on nav_illness, the id passed on the
      // previous line, and the call returns nav_vacation for the next title. Inserting, removing
      // or reordering a line shifts every later title onto a different item.
      item = CommonHelpers.setMenuItemTitleById(context, R.string.tabbar_item_sick, item, menu, R.id.nav_vacation)
      item = CommonHelpers.setMenuItemTitleById(context, R.string.tabbar_item_vacation, item, menu, R.id.nav_bulletin)
      item = CommonHelpers.setMenuItemTitleById(context, R.string.Bulletin, item, menu, R.id.nav_gallery)
      item = CommonHelpers.setMenuItemTitleById(context, R.string.Galleri, item, menu, R.id.nav_playdate)
      item = CommonHelpers.setMenuItemTitleById(context, R.string.Legeaftaler, item, menu, R.id.nav_address_list)
      item = CommonHelpers.setMenuItemTitleById(context, R.string.Kontakter, item, menu, R.id.nav_holiday_periods)
      item = CommonHelpers.setMenuItemTitleById(context, R.string.drawer_nav_item_holiday_periods, item, menu, R.id.nav_vacation_periods)
      item = CommonHelpers.setMenuItemTitleById(context, R.string.VacationBooking, item, menu, R.id.nav_questionnaire)
      item = CommonHelpers.setMenuItemTitleById(context, R.string.Tilladelser, item, menu, R.id.nav_relaylogs)
      item = CommonHelpers.setMenuItemTitleById(context, R.string.transition, item, menu, R.id.nav_indexcard)
      item = CommonHelpers.setMenuItemTitleById(context, R.string.drawer_nav_item_indexcard, item, menu, R.id.nav_child_report)
      item = CommonHelpers.setMenuItemTitleById(context, R.string.drawer_nav_child_report, item, menu, R.id.nav_child_access_management)
      item = CommonHelpers.setMenuItemTitleById(context, R.string.more_menu_child_access_management, item, menu, R.id.nav_user_access_role_management)
      item = CommonHelpers.setMenuItemTitleById(context, R.string.more_menu_user_administration, item, menu, R.id.nav_sepa)
      item = CommonHelpers.setMenuItemTitleById(context, R.string.more_sepa_title, item, menu, R.id.nav_basis_invoice)
      item = CommonHelpers.setMenuItemTitleById(context, R.string.drawer_nav_basis_for_invoicing, item, menu, R.id.nav_voucher)
      item = CommonHelpers.setMenuItemTitleById(context, R.string.more_menu_voucher_title, item, menu, R.id.nav_contact_info)
      item = CommonHelpers.setMenuItemTitleById(context, R.string.MyContactInfo, item, menu, R.id.nav_vaccination_documentation)
      item = CommonHelpers.setMenuItemTitleById(context, R.string.more_menu_vaccination_documentation_title, item, menu, R.id.nav_contract_signing)
      item = CommonHelpers.setMenuItemTitleById(context, R.string.more_menu_contract_signing_title, item, menu, R.id.nav_user_feedback)
      item = CommonHelpers.setMenuItemTitleById(context, R.string.more_menu_user_feedback_title, item, menu, R.id.nav_termination_contract)
      item = CommonHelpers.setMenuItemTitleById(context, R.string.setting_menu_termination_contract_title, item, menu, R.id.nav_portfolio)
      item = CommonHelpers.setMenuItemTitleById(context, R.string.menu_item_title_portfolio, item, menu, R.id.nav_nemplads)
      item = CommonHelpers.setMenuItemTitleById(context, R.string.nemplads, item, menu, R.id.nav_nemplads_self_service)
      item = CommonHelpers.setMenuItemTitleById(context, R.string.nemplads_selfservice, item, menu, R.id.nav_nemplads_notification)
      item = CommonHelpers.setMenuItemTitleById(context, R.string.drawer_nav_nemplads_group_item_notification, item, menu, R.id.nav_nemplads_rules)
      item = CommonHelpers.setMenuItemTitleById(context, R.string.nemplads_rules, item, menu, R.id.nav_nemplads_guide)
      // The chain ends by returning nav_nemplads_contact, which the mail call below titles before
      // it switches to nav_mail_all.
      item = CommonHelpers.setMenuItemTitleById(context, R.string.drawer_nav_nemplads_group_item_guide, item, menu, R.id.nav_nemplads_contact)

      // Mail
      CommonHelpers.setMenuItemTitleById(context, R.string.drawer_nav_nemplads_group_item_contact_us, item,
          menu,
          R.id.nav_mail_all).setTitle(R.string.drawer_nav_mail)
      // The mail folders and logout are titled by direct lookup rather than through the chain, so
      // their order here does not matter.
      menu.findItem(R.id.nav_inbox).setTitle(R.string.drawer_nav_mail_group_item_inbox)
      menu.findItem(R.id.nav_sendt).setTitle(R.string.drawer_nav_mail_group_item_sent)
      menu.findItem(R.id.nav_deleted).setTitle(R.string.drawer_nav_mail_group_item_trashbin)
      menu.findItem(R.id.nav_logout).setTitle(R.string.drawer_nav_logout)
    }
  }
}
