/*
 * User-role management operations. Each one returns LiveData of RequestResponseResource that moves
 * from loading to either an error or a success. The read calls yield lists of role users or role
 * types. The create, attach and end calls yield the server's reply as a String.
 * UserRoleAccessRepository implements them on top of VolleyFeedHandles.
 */
package dk.velberel.bnet.repositories.useraccess;

import androidx.lifecycle.LiveData;

import dk.velberel.bnet.models.usermanagement.AddAdditionalRelationToUserRequest;
import dk.velberel.bnet.models.usermanagement.BasicRoleUserModel;
import dk.velberel.bnet.models.usermanagement.CreateUserRoleRequest;
import dk.velberel.bnet.models.usermanagement.RoleUserModel;
import dk.velberel.bnet.models.usermanagement.TranslatedUserRoleTypeModel;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;

import java.util.List;

public interface IUserRoleAccessRepository {
    public LiveData<RequestResponseResource<String>> endUserRole(int userIdObject, int targetIdObject, String roleCode);
    public LiveData<RequestResponseResource<List<RoleUserModel>>> getExistingRoleUsersByProxyId(int proxyIdObject);
    public LiveData<RequestResponseResource<List<RoleUserModel>>> getChildCreatedRolesByChildId(int childIdObject);
    /**
     * Both ids are passed to the request. The result uses BasicRoleUserModel rather than
     * RoleUserModel.
     */
    public LiveData<RequestResponseResource<List<BasicRoleUserModel>>> getSuggestedAccessRoleUsers(int proxyIdObject, int childIdToExclude);
    public LiveData<RequestResponseResource<List<TranslatedUserRoleTypeModel>>> getAvailableUserRoles();
    public LiveData<RequestResponseResource<String>> createUserRoleWithRelationToChildUser(CreateUserRoleRequest userRoleRequest);
    public LiveData<RequestResponseResource<String>> attachRoleUserRelationToChild(AddAdditionalRelationToUserRequest roleUserRequest);
}
