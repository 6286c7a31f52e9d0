/*
 * Holds the child chosen on the user-access screen and that child's associated roles, and forwards
 * role queries and changes to the shared user-role repository. init must run before any repository
 * call, and setSelectedChild before attachUserRoleToChild, endUserRole or getSelectedChild, since
 * the repository and the child holder start null. The two filter methods drop entries whose role
 * type equals the Child role's string and return new lists.
 */
package dk.velberel.bnet.viewmodels.usermanagement;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import dk.velberel.bnet.models.profile.Child;
import dk.velberel.bnet.models.usermanagement.AddAdditionalRelationToUserRequest;
import dk.velberel.bnet.models.usermanagement.BasicRoleUserModel;
import dk.velberel.bnet.models.usermanagement.RoleUserModel;
import dk.velberel.bnet.models.usermanagement.UserRoleType;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;
import dk.velberel.bnet.repositories.useraccess.IUserRoleAccessRepository;
import dk.velberel.bnet.repositories.useraccess.UserRoleAccessRepository;

import java.util.ArrayList;
import java.util.List;

public class UserAccessViewModel extends ViewModel {

    private IUserRoleAccessRepository userRoleAccessRepository;
    private MutableLiveData<Child> mSelectedChildLiveData;
    private MutableLiveData<List<RoleUserModel>> mChildAssociatedRoles;

    /**
     * Builds the relation request from the given ids, the role type and the selected child's id,
     * and returns the repository's observable result.
     */
    public LiveData<RequestResponseResource<String>> attachUserRoleToChild(int userRoleId, int permissionGrantedTo, String roleType){
        int childId = getSelectedChild().id;
        AddAdditionalRelationToUserRequest addAdditionalRelationToUserRequest = new AddAdditionalRelationToUserRequest(userRoleId, permissionGrantedTo, childId, roleType);
        return userRoleAccessRepository.attachRoleUserRelationToChild(addAdditionalRelationToUserRequest);
    }

    public LiveData<RequestResponseResource<String>> endUserRole(RoleUserModel model){
        // The object id is narrowed to int by the cast; the role type is passed as stored on the
        // model.
        return userRoleAccessRepository.endUserRole((int) model.getObjectId(), getSelectedChild().id, model.getRoleType());
    }

    /**
     * Returns a new list without entries whose role type string equals
     * UserRoleType.Child.toString(); the input list is left unchanged, and each entry's role type
     * must be non-null because equals is called on it.
     */
    public List<BasicRoleUserModel> getBasicFilteredUserRoleData(List<BasicRoleUserModel> data){
        List<BasicRoleUserModel> filtered = new ArrayList<>();
        for(BasicRoleUserModel roleUser : data){
            if(!roleUser.getUserRoleyType().equals(UserRoleType.Child.toString())){
                filtered.add(roleUser);
            }
        }
        return filtered;
    }

    /**
     * Needs setChildAssociatedRoles to have run first; until then the holder is null.
     */
    public List<RoleUserModel> getChildAssociatedRoles(){
        return mChildAssociatedRoles.getValue();
    }

    public LiveData<RequestResponseResource<List<RoleUserModel>>> getChildCreatedUserRoles(int childId) {
        return userRoleAccessRepository.getChildCreatedRolesByChildId(childId);
    }

    public LiveData<RequestResponseResource<List<RoleUserModel>>> getExistingRoleUsers(int adultUserId) {
        return userRoleAccessRepository.getExistingRoleUsersByProxyId(adultUserId);
    }

    /**
     * Same filtering as getBasicFilteredUserRoleData, applied to the full role model.
     */
    public List<RoleUserModel> getFilteredUserRoleData(List<RoleUserModel> data){
        List<RoleUserModel> filtered = new ArrayList<>();
        for(RoleUserModel roleUser : data){
            if(!roleUser.getRoleType().equals(UserRoleType.Child.toString())){
                filtered.add(roleUser);
            }
        }
        return filtered;
    }

    public Child getSelectedChild(){
        return mSelectedChildLiveData.getValue();
    }

    public LiveData<RequestResponseResource<List<BasicRoleUserModel>>> getSuggestedUserRoles(int adultUserId, int id) {
        return userRoleAccessRepository.getSuggestedAccessRoleUsers(adultUserId, id);
    }

    public void init() {
        userRoleAccessRepository = UserRoleAccessRepository.getInstance();
    }

    public void setChildAssociatedRoles(List<RoleUserModel> data){
        // The holder is created on the first set; setValue must be called on the main thread.
        if(mChildAssociatedRoles == null){
            mChildAssociatedRoles = new MutableLiveData<>();
        }
        mChildAssociatedRoles.setValue(data);
    }

    public void setSelectedChild(Child selectedChild){
        if(mSelectedChildLiveData == null){
            mSelectedChildLiveData = new MutableLiveData<>();
        }
        mSelectedChildLiveData.setValue(selectedChild);
    }

}
