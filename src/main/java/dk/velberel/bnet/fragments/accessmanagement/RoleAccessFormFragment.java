/*
 * Builds and submits a form that grants login access for a managed child or assigns a user role,
 * choosing the fields by the access type given to newInstance. getRealView must run initObservers
 * before initViewModels, because initViewModels subscribes mUserRoleTypeObserver. It then builds
 * the fields for the chosen type, wires listeners, fills values and sets up the topbar. Edits
 * reach the view model through GenericTextWatcher, the spinners and the date picker. The topbar's
 * accept button validates the input and sends a create request, and the close-access button
 * confirms and then ends the role; each request reports back through its observer.
 */
package dk.velberel.bnet.fragments.accessmanagement;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import dk.velberel.bnet.R;
import dk.velberel.bnet.area.genericform.views.CustomFormSelectableTextHintView;
import dk.velberel.bnet.area.genericform.views.CustomFormSpinnerView;
import dk.velberel.bnet.area.genericform.views.CustomFormTextInputView;
import dk.velberel.bnet.fragments.BaseFragment;
import dk.velberel.bnet.fragments.accessmanagement.helpers.UserAccessErrorHelper;
import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.profile.Profile;
import dk.velberel.bnet.models.usermanagement.CreateUserRoleRequest;
import dk.velberel.bnet.models.usermanagement.RoleAccessManagementType;
import dk.velberel.bnet.models.usermanagement.RoleUserModel;
import dk.velberel.bnet.models.usermanagement.TranslatedUserRoleTypeModel;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;
import dk.velberel.bnet.sharedmenu.MenuTopbar;
import dk.velberel.bnet.utils.LocaleUtils;
import dk.velberel.bnet.utils.NBToolbox.DateUtil;
import dk.velberel.bnet.viewmodels.usermanagement.UserRoleFormViewModel;
import dk.velberel.bnet.views.dialogs.CustomMessageDialog;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Fragment to display either a managed Child's login form or a UserRole's assigned Role.
 * Displays information specific to the `mAccessType`
 */
public class RoleAccessFormFragment extends BaseFragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    public final static int DEFAULT_VALUE = 0;
    /**
     * Scoped to this fragment and created in initViewModels, so it is null until getRealView has
     * run.
     */
    private UserRoleFormViewModel mViewModel;
    private View mMainView;
    /**
     * Optional existing data handed to the view model in initViewModels; the fragment never reads
     * it directly.
     */
    private RoleUserModel mData;
    private MenuTopbar topbar;

    /**
     * Chosen once in newInstance; later branching reads the view model's copy of this value rather
     * than this field.
     */
    private RoleAccessManagementType mAccessType;
    /**
     * Receives the create request's states; assigned in initObservers and subscribed on each valid
     * accept press.
     */
    private Observer<RequestResponseResource<String>> mUserRoleCreateObserver;
    /**
     * Receives the available role types; only subscribed in user-role mode.
     */
    private Observer<RequestResponseResource<List<TranslatedUserRoleTypeModel>>> mUserRoleTypeObserver;
    private Child mSelectedChild;
    /**
     * Only used in child-access mode, where its click opens the close-access confirmation.
     */
    private Button mBtnCloseUserAccess;

    /**
     * Only the fields that belong to the active form type are created; the others stay null.
     */
    private CustomFormTextInputView mUsernameView, mPasswordView, mEmailView, mPhoneView, mFirstNameView, mLastNameView;
    /**
     * Both spinners exist only in user-role mode.
     */
    private CustomFormSpinnerView mSelectRole, mSelectGender;
    private CustomFormSelectableTextHintView mSelectBirthday;
    private LinearLayout mLayoutFormContainer;
    /**
     * Routes end-of-access results to onChildAccessWithdrawn.
     */
    private Observer<RequestResponseResource<String>> mCloseUserAccessObserver;

    /**
     * Create a new RoleAccessFormFragment instance
     *
     * @param data child to prefill form *Nullable*
     */
    public static RoleAccessFormFragment newInstance(RoleUserModel data, Child selectedChild, RoleAccessManagementType accessType) {
        // Data is stored in plain fields through init rather than in the arguments bundle.
        RoleAccessFormFragment fragment = new RoleAccessFormFragment();
        fragment.init(data, selectedChild, accessType);
        return fragment;
    }


    /**
     * Initialise the fragment instance with the essential data
     *
     * @param data Optional RoleUserModel to prefill the form with existing data
     */
    private void init(RoleUserModel data, Child selectedChild, RoleAccessManagementType accessType) {
        // These three values are passed unchanged into the view model's init when the view is
        // created.
        this.mSelectedChild = selectedChild;
        this.mData = data;
        this.mAccessType = accessType;
    }

    private void buildCloseAccessConfirmDialog() {
        String title = getString(R.string.more_menu_user_administration_close_user_access);
        String message = getString(R.string.more_menu_user_administration_alert_are_you_sure_delete);
        String affirmative = getString(R.string.more_menu_user_administration_alert_are_you_sure_delete_accept);
        String negative = getString(R.string.more_menu_user_administration_alert_are_you_sure_delete_deny);

        // The confirmation dialog uses the app's own dialog builder, and the close request is only
        // sent once the user accepts.
        AlertDialog.Builder confDialog = new CustomMessageDialog(context, title, message);
        confDialog.setPositiveButton(affirmative, (dialog, id) -> {
            // Each acceptance subscribes a new observation of the end-role request on the view's
            // lifecycle, so results stop arriving once the view is destroyed.
            mViewModel.endUserRole()
                    .observe(getViewLifecycleOwner(), mCloseUserAccessObserver);

        });
        // The static method matches DialogInterface.OnClickListener's signature, so the deny
        // button only dismisses the dialog.
        confDialog.setNegativeButton(negative, RoleAccessFormFragment::dismissCloseAccessDialog);
        confDialog.show();
    }

    /**
     * Program the form view, listeners and other small stuff
     *
     * @param savedInstanceState is the last saved instance if available
     */
    @Override
    public View getRealView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here, because the caller adds the returned view.
        this.mMainView = inflater.inflate(R.layout.fragment_user_management_form, container, false);
        // Must precede initViewModels; otherwise the role-type observer would still be null when
        // initViewModels subscribes it.
        this.initObservers();
        this.initViewModels();
        this.initViews();

        // Child mode gets username and password, then email and phone. User-role mode gets first
        // and last name, role, birthday and gender, then email and phone through
        // buildUserRoleAccessForm's own call to buildBasicInfoForm. Fields appear in the order
        // they are added.
        if (mViewModel.getRoleAccessManagementType().equals(RoleAccessManagementType.CHILD_ACCESS)) {
            buildChildAccessForm();
            buildBasicInfoForm();
            setupChildAccessListeners();
        } else {
            buildUserRoleAccessForm();
            setupUserRoleAccessListeners();
        }
        // Only the child form is prefilled here; the role spinner is filled later, when the role
        // types arrive.
        setupViewValues();
        initTopbar();

        return this.mMainView;
    }


    @Override
    public void normalResume() {

    }


    private void initViews() {
        // Dynamically built fields are appended to this container in build order.
        mLayoutFormContainer = mMainView.findViewById(R.id.linearlayout_container_fragment_user_management_form);
        mBtnCloseUserAccess = mMainView.findViewById(R.id.button_user_management_form_close_access);

    }


    private void setupChildAccessListeners() {
        // Only the child-access branch calls this, so in user-role mode the close button has no
        // click handler.
        mBtnCloseUserAccess.setOnClickListener(this);

    }


    private void setupUserRoleAccessListeners() {
        mSelectGender.setItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the displayed, localised text of the choice rather than its index.
                String gender = parent.getItemAtPosition(position).toString();
                mViewModel.setSelectedGender(gender);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mSelectRole.setItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the position, which follows the order of the list from
                // getAvailableRolesDisplayNamesLocal that filled the spinner.
                mViewModel.setSelectedRole(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void buildChildAccessForm() {
        mUsernameView = new CustomFormTextInputView(context, getString(R.string.more_menu_user_administration_create_user_username));
        // The id must be set before any text changes, because GenericTextWatcher decides which
        // view-model setter to call by reading this id at each change.
        mUsernameView.setId(R.id.customformitem_user_management_form_username);
        mUsernameView.setInputWatcher(new GenericTextWatcher(mUsernameView));
        this.mLayoutFormContainer.addView(mUsernameView);


        // The class-text and password-variation flags combined make the field mask its input.
        mPasswordView = new CustomFormTextInputView(context,
                getString(R.string.more_menu_user_administration_create_user_password),
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mPasswordView.setId(R.id.customformitem_user_management_form_password);
        mPasswordView.setInputWatcher(new GenericTextWatcher(mPasswordView));
        this.mLayoutFormContainer.addView(mPasswordView);
    }

    private List<String> getGenderList() {
        // The order is male, then female; the gender spinner shows them in this order.
        ArrayList<String> mGenderList = new ArrayList<>();
        mGenderList.add(getString(R.string.more_menu_user_administration_create_user_gender_male));
        mGenderList.add(getString(R.string.more_menu_user_administration_create_user_gender_female));
        return mGenderList;

    }

    /**
     * Builds the fields both form types have in common.
     */
    private void buildBasicInfoForm() {

        // Email and phone are shared by both form types and are always added after the
        // type-specific fields.
        mEmailView = new CustomFormTextInputView(context,
                getString(R.string.more_menu_user_administration_create_user_email),
                InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mEmailView.setId(R.id.customformitem_user_management_form_email);
        mEmailView.setInputWatcher(new GenericTextWatcher(mEmailView));
        this.mLayoutFormContainer.addView(mEmailView);

        mPhoneView = new CustomFormTextInputView(context,
                getString(R.string.more_menu_user_administration_create_user_phone_number),
                InputType.TYPE_CLASS_PHONE);
        mPhoneView.setId(R.id.customformitem_user_management_form_phone);
        mPhoneView.setInputWatcher(new GenericTextWatcher(mPhoneView));
        this.mLayoutFormContainer.addView(mPhoneView);

    }

    private void buildUserRoleAccessForm() {

        mFirstNameView = new CustomFormTextInputView(context, getString(R.string.more_menu_user_administration_create_user_firstname));
        mFirstNameView.setId(R.id.customformitem_user_management_form_firstname);
        mFirstNameView.setInputWatcher(new GenericTextWatcher(mFirstNameView));
        this.mLayoutFormContainer.addView(mFirstNameView);

        mLastNameView = new CustomFormTextInputView(context, getString(R.string.more_menu_user_administration_create_user_lastname));
        mLastNameView.setId(R.id.customformitem_user_management_form_lastname);
        mLastNameView.setInputWatcher(new GenericTextWatcher(mLastNameView));
        this.mLayoutFormContainer.addView(mLastNameView);

        // Created without entries; setupRoleAccessViewValues fills it once the role types load
        // successfully.
        mSelectRole = new CustomFormSpinnerView(context,
                getString(R.string.more_menu_user_administration_create_user_role));
        mSelectRole.setId(R.id.customformitem_user_management_form_roletype);
        this.mLayoutFormContainer.addView(mSelectRole);


        // The fragment is passed in as the click handler, and onClick matches this view's id to
        // open the date picker.
        mSelectBirthday = new CustomFormSelectableTextHintView(context,
                getString(R.string.more_menu_user_administration_create_user_birthday),
                this);
        mSelectBirthday.setId(R.id.customformitem_user_management_form_birthdate);
        this.mLayoutFormContainer.addView(mSelectBirthday);

        // Unlike the role spinner, gender entries are known locally and given at construction.
        mSelectGender = new CustomFormSpinnerView(context,
                getString(R.string.more_menu_user_administration_create_user_gender),
                getGenderList(),
                null);
        mSelectGender.setId(R.id.customformitem_user_management_form_gender);
        this.mLayoutFormContainer.addView(mSelectGender);

        buildBasicInfoForm();
    }


    /**
     * Initialise required viewModels
     */
    private void initViewModels() {
        // Provided per fragment, then initialised with the values stored by newInstance each time
        // the view is built.
        mViewModel = ViewModelProviders.of(this).get(UserRoleFormViewModel.class);
        mViewModel.init(mSelectedChild, mData, mAccessType);

        // Only user-role mode fetches the role types, since only that form has a role spinner.
        if (mViewModel.getRoleAccessManagementType().equals(RoleAccessManagementType.USER_ROLE_ACCESS)) {
            mViewModel.getAvailableUserRoleResource().observe(getViewLifecycleOwner(), mUserRoleTypeObserver);
        }
    }


    /**
     * Fill the form with the view model's data when managing child access
     */
    private void setupViewValues() {
        if (mViewModel.getRoleAccessManagementType().equals(RoleAccessManagementType.CHILD_ACCESS)) {
            setupChildAccessViewValues();
        }
    }


    private void setupRoleAccessViewValues() {
        mSelectRole.setSpinnerValues(mViewModel.getAvailableRolesDisplayNamesLocal());
    }


    /**
     * Populate all available relevant fields for editing accessData
     */
    private void setupChildAccessViewValues() {
        // The view model's model is read here, and its login credentials must be non-null for the
        // first two setters.
        RoleUserModel input = mViewModel.getRoleModelData();

        mUsernameView.setText(input.getLoginCredentials().getUsername());
        mPasswordView.setText(input.getLoginCredentials().getPassword());
        mEmailView.setText(input.getEmail());
        mPhoneView.setText(input.getPhoneNumber());
        // The close button is shown only when access already exists; for example, getHasAccess()
        // false gives GONE, so there is nothing to withdraw.
        int btnVisibility = input.getHasAccess() ? View.VISIBLE : View.GONE;
        mBtnCloseUserAccess.setVisibility(btnVisibility);
    }


    /**
     * Observers for async responses
     */
    private void initObservers() {

        this.mUserRoleCreateObserver = requestResponseResource -> {
            // A null emission is ignored and leaves the progress state unchanged.
            if (requestResponseResource == null) return;
            // Progress is hidden first on every emission, and only the LOADING case turns it back
            // on.
            activityCallback.setProgressVisibility(false);
            switch (requestResponseResource.getStatus()) {
                case SUCCESS: {
                    // Only child access shows a confirmation toast; both types then stop the
                    // accept progress and leave the form.
                    if (mViewModel.getRoleAccessManagementType().equals(RoleAccessManagementType.CHILD_ACCESS)) {
                        String toastMessage = getString(R.string.more_menu_user_administration_alert_child_access_created);
                        Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
                    } else {
                        if (mViewModel.getRoleAccessManagementType().equals(RoleAccessManagementType.USER_ROLE_ACCESS)) {
                            // No extra handling for a user role
                        }
                    }
                    topbar.setProgressVisibleOnlyAccept(false);
                    // On success the form closes by popping this fragment.
                    activityCallback.removeLastFragment();
                    break;
                }
                case ERROR: {
                    topbar.setProgressVisibleOnlyAccept(false);
                    // The status code is mapped to a user message by the helper; the form stays
                    // open so the input can be corrected.
                    UserAccessErrorHelper.handleErrorMessages(requestResponseResource.getStatusCode(), context);
                    break;
                }
                case LOADING:
                    activityCallback.setProgressVisibility(true);
                    break;
            }
        };

        this.mCloseUserAccessObserver = this::onChildAccessWithdrawn;

        this.mUserRoleTypeObserver = requestResponseResource -> {
            if (requestResponseResource == null) return;
            activityCallback.setProgressVisibility(false);
            switch (requestResponseResource.getStatus()) {
                case SUCCESS: {
                    // The view model stores the role list before the spinner is filled, so
                    // positions chosen later line up with that list.
                    mViewModel.setAvailableRoles(requestResponseResource.getData());
                    setupRoleAccessViewValues();
                    break;
                }
                case ERROR: {
                    // A failed role-type load leaves the role spinner empty.
                    UserAccessErrorHelper.handleErrorMessages(requestResponseResource.getStatusCode(), context);
                    break;
                }
                case LOADING:
                    activityCallback.setProgressVisibility(true);
                    break;
            }
        };
    }

    private void onChildAccessWithdrawn(RequestResponseResource requestResponseResource) {
        // Uses the same null, progress, success, error and loading handling as the create
        // observer, but success shows a withdrawal toast.
        if (requestResponseResource == null) return;
        activityCallback.setProgressVisibility(false);
        switch (requestResponseResource.getStatus()) {
            case SUCCESS: {
                Toast.makeText(context, getString(R.string.more_menu_user_administration_alert_child_access_withdrawn),
                        Toast.LENGTH_SHORT).show();
                activityCallback.removeLastFragment();
                break;
            }
            case ERROR: {
                UserAccessErrorHelper.handleErrorMessages(requestResponseResource.getStatusCode(), context);
                break;
            }
            case LOADING:
                activityCallback.setProgressVisibility(true);
                break;
        }
    }


    /**
     * Static so it can be passed as a method reference for the dialog's deny button.
     */
    public static void dismissCloseAccessDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Only the close button and the birthday view register this fragment, so other ids fall
        // through to default.
        switch (v.getId()) {
            case R.id.button_user_management_form_close_access:
                buildCloseAccessConfirmDialog();
                break;
            case R.id.customformitem_user_management_form_birthdate:
                buildBirthDateWheelPickerDialog();
                break;
            default:
                break;
        }
    }

    private void buildBirthDateWheelPickerDialog() {
        // The picker always opens on today's date, not on a previously chosen birthday.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so it is passed unchanged;
        // for example, March is 2.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, this, year, month, day);
        datePickerDialog.show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // The month arrives zero-based from the picker and is handed to DateUtil unchanged.
        Calendar calendar = DateUtil.getSetCalendar(year, month, dayOfMonth);
        // The short date style in the app's locale is used only for the hint text, while the view
        // model gets the Date itself.
        String calendarDateString = DateUtil.getDeviceLocaleFormattedDateString(
                DateFormat.SHORT, LocaleUtils.getAppLocale(), calendar);

        mSelectBirthday.setButtonHint(calendarDateString);
        // Unlike text fields, the birthday is pushed to the view model only through this callback.
        mViewModel.setBirthDay(calendar.getTime());
    }

    /**
     * Used only for input listeners to assign and determine which field is attached,
     * to the listener. We don't know which method is invoked unless we assign views to the inputWatchers.
     */
    public class GenericTextWatcher implements TextWatcher {
        /**
         * Kept so afterTextChanged can read the view's id at the moment of each change.
         */
        private View view;

        private GenericTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) { //NOOP
            return;
        }

        public void afterTextChanged(Editable s) {
            // Runs after each edit, so the view model always holds the field's full current text.
            String value = s.toString();

            // Ids with no case here, such as a spinner's, cause no update.
            switch (view.getId()) {
                case R.id.customformitem_user_management_form_username:
                    mViewModel.setUsername(value);
                    break;
                case R.id.customformitem_user_management_form_password:
                    mViewModel.setPassword(value);
                    break;
                case R.id.customformitem_user_management_form_email:
                    mViewModel.setEmail(value);
                    break;
                case R.id.customformitem_user_management_form_phone:
                    mViewModel.setPhone(value);
                    break;
                case R.id.customformitem_user_management_form_firstname:
                    mViewModel.setFirstName(value);
                    break;
                case R.id.customformitem_user_management_form_lastname:
                    mViewModel.setLastName(value);
                    break;
            }
        }
    }

    private void initTopbar() {

        topbar = mMainView.findViewById(R.id.topbar_fragment_user_management_form);
        // The accept button on the right of the topbar is the only trigger for validation and
        // submission.
        topbar.registerRightButton(new MenuTopbar.OnMenuRightClicked() {
            @Override
            public void onMenuRightClick() {
                validateFormInput();
            }
        }, MenuTopbar.MenuButtonType.ACCEPT);

    }


    private void validateFormInput() {
        // Validation is left to the view model, and nothing is sent unless it passes.
        if (mViewModel.isValidInput()) {
            CreateUserRoleRequest createRequest =
                    mViewModel.getBuiltUserRoleDataRequest(Profile.getInstance().id);

            // Each valid press subscribes a new observation of a new create request.
            mViewModel.createUserRole(createRequest)
                    .observe(getViewLifecycleOwner(), mUserRoleCreateObserver);
        } else {
            String toastMessage = getString(R.string.more_menu_user_administration_alert_error_in_inputs);
            Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
            // Clears the accept button's progress state, so the user can correct the input and
            // press again.
            topbar.setProgressVisibleOnlyAccept(false);
        }

    }

}
