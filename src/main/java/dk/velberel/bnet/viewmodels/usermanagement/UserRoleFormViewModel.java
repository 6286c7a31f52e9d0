/*
 * Collects input for a form that creates a user role tied to a child, validates it, builds the
 * create request and forwards create, end and role-list calls to the shared user-role repository.
 * init must run first: it stores the repository, the child, an optional existing role model and
 * the access type, and the getters for those read them without null checks. Each input field sits
 * in its own holder created on its first set, and the string getters return an empty string until
 * then. The access type decides both which fields isValidInput checks and how
 * getBuiltUserRoleDataRequest fills the request.
 */
package dk.velberel.bnet.viewmodels.usermanagement;

import android.util.Patterns;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.usermanagement.CreateUserRoleRequest;
import dk.velberel.bnet.models.usermanagement.Gender;
import dk.velberel.bnet.models.usermanagement.RoleAccessManagementType;
import dk.velberel.bnet.models.usermanagement.RoleUserLoginCredentialsModel;
import dk.velberel.bnet.models.usermanagement.RoleUserModel;
import dk.velberel.bnet.models.usermanagement.TranslatedUserRoleTypeModel;
import dk.velberel.bnet.models.usermanagement.UserRoleType;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;
import dk.velberel.bnet.repositories.useraccess.IUserRoleAccessRepository;
import dk.velberel.bnet.repositories.useraccess.UserRoleAccessRepository;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserRoleFormViewModel extends ViewModel {
    private IUserRoleAccessRepository userRoleAccessRepository;

    // User Data form
    private MutableLiveData<Child> formSelectedChildLiveData;
    private MutableLiveData<RoleUserModel> roleUserModelLiveData;
    private MutableLiveData<RoleAccessManagementType> roleAccessManagementTypeLiveData;

    // New User role input
    private MutableLiveData<String> usernameLiveData;
    private MutableLiveData<String> passwordLiveData;
    private MutableLiveData<String> firstNameLiveData;
    private MutableLiveData<String> lastNameLiveData;
    private MutableLiveData<String> emailLiveData;
    private MutableLiveData<String> phoneLiveData;
    private MutableLiveData<String> selectedGenderLiveData;
    private MutableLiveData<Date> birthDateLiveData;
    private MutableLiveData<TranslatedUserRoleTypeModel> selectedRoleLiveData; //TODO: Support multiple selection?


    // Empty constructor
    public UserRoleFormViewModel() {
    }

    /**
     * Child-access form: username, password, email and phone must each be non-blank, and the email
     * must also match Android's email pattern; leading spaces pass the blank test but fail the
     * pattern because matching uses the untrimmed text. A field set to null makes trim throw.
     */
    private boolean isChildFormValidInput() {
        if(getUserName().trim().length() == 0){
            return false;
        }else if(getPassword().trim().length() == 0){
            return false;
        }else if(getEmail().trim().length() == 0 || !Patterns.EMAIL_ADDRESS.matcher(getEmail()).matches()){
            return false;
        }else if(getPhone().trim().length() == 0){
            return false;
        }
        return true;
    }

    /**
     * Same checks for a plain user role, with first and last name in place of username and
     * password.
     */
    private boolean isUserRoleValidInput(){
        if(getFirstName().trim().length() == 0){
            return false;
        }else if(getLastName().trim().length() == 0){
            return false;
        }else if(getEmail().trim().length() == 0 || !Patterns.EMAIL_ADDRESS.matcher(getEmail()).matches()){
            return false;
        }else if(getPhone().trim().length() == 0){
            return false;
        }

        return true;
    }

    /**
     * Translated role types offered for selection; setAvailableRoles fills it, and the two local
     * role getters read it and need it set first.
     */
    private MutableLiveData<List<TranslatedUserRoleTypeModel>> userRoleMutableLiveData;

    /**
     * Passes the built request straight to the repository and returns its observable result.
     */
    public LiveData<RequestResponseResource<String>> createUserRole(CreateUserRoleRequest data){
        return userRoleAccessRepository.createUserRoleWithRelationToChildUser(data);
    }


    /**
     * Ends the role given to init, so init must have received a non-null role model; its object id
     * is narrowed to int.
     */
    public LiveData<RequestResponseResource<String>> endUserRole(){
        return userRoleAccessRepository.endUserRole((int) getRoleModelData().getObjectId(), getFormSelectedChild().id, getRoleModelData().getRoleType());
    }

    /**
     * Maps the stored roles to their display names, keeping their order.
     */
    public List<String> getAvailableRolesDisplayNamesLocal(){
        ArrayList<String> result = new ArrayList<>();
        for(TranslatedUserRoleTypeModel model : getAvailableRolesLocal()){
            String displayName = model.getDisplayName();
            result.add(displayName);
        } return result;
    }

    public List<TranslatedUserRoleTypeModel> getAvailableRolesLocal(){ return userRoleMutableLiveData.getValue(); }

    public LiveData<RequestResponseResource<List<TranslatedUserRoleTypeModel>>> getAvailableUserRoleResource(){
        return userRoleAccessRepository.getAvailableUserRoles();
    }

    /**
     * Falls back to the current time only while no birth date was ever set; once the holder
     * exists, its value is returned even if null.
     */
    public Date getBirthDay(){
        Date current = new Date();
        if(birthDateLiveData != null){
            return birthDateLiveData.getValue();
        } else return current;
    }

    /**
     * Child access sends login credentials, the selected child's id and the Child role type;
     * user-role access sends the selected role's type instead. Any other access type leaves child
     * id 0, no credentials and an empty role type. The username is always sent empty, the gender
     * is fixed, and the request always carries the selected child's id.
     */
    public CreateUserRoleRequest getBuiltUserRoleDataRequest(int relatedAdultUser){
        RoleUserLoginCredentialsModel loginCredentialsModel = null;

        int childId = 0;
        Gender gender = Gender.Male; // TODO: UI Component
        String userRoleType = "";

        // User role has signin access, as such we pass login credentials and set access role to Child
        if(getRoleAccessManagementType().equals(RoleAccessManagementType.CHILD_ACCESS)){
            loginCredentialsModel = new RoleUserLoginCredentialsModel(getUserName(), getPassword());
            childId = getFormSelectedChild().id;
            userRoleType = UserRoleType.Child.toString();
        }else if(getRoleAccessManagementType().equals(RoleAccessManagementType.USER_ROLE_ACCESS)){
            // getSelectedRole returns null until setSelectedRole has run, and this call would then
            // throw.
            userRoleType = getSelectedRole().getUserRoleyType(); // Role associated to
        }
        RoleUserModel model = new RoleUserModel(
            childId,
            getFirstName(),
            getLastName(),
            "", //TODO: fix auto generated username
            getEmail(),
            getPhone(),
            getBirthDay(),
            gender,
            userRoleType, // Data Role e.g. child, mother, other, father, guardian
            loginCredentialsModel // If we have set access role to Child
        );
        return new CreateUserRoleRequest(relatedAdultUser, model, getFormSelectedChild().id);
    }

    /**
     * Each string getter returns "" while its holder was never set, and otherwise the stored
     * value, which may be null.
     */
    public String getEmail(){ if (emailLiveData != null) { return emailLiveData.getValue(); } else { return ""; }}
    public String getFirstName(){ if(firstNameLiveData != null){ return firstNameLiveData.getValue(); } else { return ""; }}
    /**
     * Getters without a null check on their holder rely on init or the matching setter having run
     * first.
     */
    public Child getFormSelectedChild(){ return formSelectedChildLiveData.getValue(); }
    public String getLastName(){ if(lastNameLiveData != null){ return lastNameLiveData.getValue(); } else { return ""; }}
    public String getPassword(){ if(passwordLiveData != null){ return passwordLiveData.getValue(); } else { return ""; }}
    public String getPhone(){ if(phoneLiveData != null){ return phoneLiveData.getValue(); } else { return ""; }}
    public RoleAccessManagementType getRoleAccessManagementType(){ return roleAccessManagementTypeLiveData.getValue(); }
    public RoleUserModel getRoleModelData(){return roleUserModelLiveData.getValue(); }
    public String getSelectedGender(){ return selectedGenderLiveData.getValue(); }
    public TranslatedUserRoleTypeModel getSelectedRole(){ if(selectedRoleLiveData != null){ return selectedRoleLiveData.getValue(); } else { return null; }}
    public String getUserName(){ if(usernameLiveData != null){ return usernameLiveData.getValue(); } else { return ""; }}


    /**
     * The three setters are independent of each other, but init as a whole must run before any
     * method that reads the repository, the child, the role model or the access type.
     */
    public void init(Child childData, RoleUserModel optionalRoleModelData,  RoleAccessManagementType roleAccessManagementType) {
        userRoleAccessRepository = UserRoleAccessRepository.getInstance();   // Get repository

        setFormSelectedChild(childData); // Child Form is associated to

        setRoleModelLiveData(optionalRoleModelData);

        setRoleAccessTypeLiveData(roleAccessManagementType);
    }

    /**
     * Picks the validation by access type; a type other than the two handled returns false, and a
     * null type throws because equals is called on it.
     */
    public boolean isValidInput(){
        if(getRoleAccessManagementType().equals(RoleAccessManagementType.USER_ROLE_ACCESS)){
            return isUserRoleValidInput();
        }else if (getRoleAccessManagementType().equals(RoleAccessManagementType.CHILD_ACCESS)){
            return isChildFormValidInput();
        }
        return false;
    }

    /**
     * Like every setter here, it creates the holder on first use, and setValue must be called on
     * the main thread.
     */
    public void setAvailableRoles(List<TranslatedUserRoleTypeModel> data){
        // TODO: first time showing, show spinner events
        if(userRoleMutableLiveData == null){
            userRoleMutableLiveData = new MutableLiveData<>();
        }
        userRoleMutableLiveData.setValue(data);
    }
    public void setBirthDay(Date date){
        if(birthDateLiveData == null){
            birthDateLiveData = new MutableLiveData<>();
        }
        birthDateLiveData.setValue(date);
    }
    public void setEmail(String email){
        if(emailLiveData == null){
            emailLiveData = new MutableLiveData<>();
        }
        emailLiveData.setValue(email);
    }
    private void setFormSelectedChild(Child selectedChild) {
        if(formSelectedChildLiveData == null){
            formSelectedChildLiveData = new MutableLiveData<>();
        }
        formSelectedChildLiveData.setValue(selectedChild);
    }
    public void setFirstName(String firstName){
        if(firstNameLiveData == null){
            firstNameLiveData = new MutableLiveData<>();
        }
        firstNameLiveData.setValue(firstName);
    }
    public void setLastName(String lastName){
        if(lastNameLiveData == null){
            lastNameLiveData = new MutableLiveData<>();
        }
        lastNameLiveData.setValue(lastName);
    }
    public void setPassword(String password){
        if(passwordLiveData == null){
            passwordLiveData = new MutableLiveData<>();
        }
        passwordLiveData.setValue(password);
    }
    public void setPhone(String phone){
        if(phoneLiveData == null){
            phoneLiveData = new MutableLiveData<>();
        }
        phoneLiveData.setValue(phone);
    }
    private void setRoleAccessTypeLiveData(RoleAccessManagementType value){
        if(roleAccessManagementTypeLiveData == null){
            roleAccessManagementTypeLiveData = new MutableLiveData<>();
        }
        roleAccessManagementTypeLiveData.setValue(value);
    }
    private void setRoleModelLiveData(RoleUserModel data){
        if(roleUserModelLiveData == null){
            roleUserModelLiveData = new MutableLiveData<>();
        }
        roleUserModelLiveData.setValue(data);
    }
    public void setSelectedGender(String gender){
        if(selectedGenderLiveData == null){
            selectedGenderLiveData = new MutableLiveData<>();
        }
        selectedGenderLiveData.setValue(gender);
    }
    public void setSelectedRole(int index){
        // TODO: Update to object
        if(selectedRoleLiveData == null){
            selectedRoleLiveData = new MutableLiveData<>();
        }
        // The index argument is not read; each call stores a role model built from the same two
        // fixed strings.
        selectedRoleLiveData.setValue(new TranslatedUserRoleTypeModel("other", "Relative"));
    }
    public void setUsername(String username){
        if(usernameLiveData == null){
            usernameLiveData = new MutableLiveData<>();
        }
        usernameLiveData.setValue(username);
    }
}
