/*
 * Adapts VolleyFeedHandles role-access requests into LiveData of RequestResponseResource. Each
 * method takes a MutableLiveData from the loading helper, passes its arguments and a
 * NetworkListener to a single handle call, and returns at once. The listener later sets either an
 * error with the server message and code, or a success with code 200 and the payload converted to
 * the type the interface declares. Arrays from the network become lists through Arrays.asList, and
 * a JSONObject reply becomes its text form. One instance is built when the class loads and shared
 * through getInstance.
 */
package dk.velberel.bnet.repositories.useraccess;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import dk.velberel.bnet.api.NetworkListener;
import dk.velberel.bnet.api.VolleyFeedHandles;
import dk.velberel.bnet.models.usermanagement.AddAdditionalRelationToUserRequest;
import dk.velberel.bnet.models.usermanagement.BasicRoleUserModel;
import dk.velberel.bnet.models.usermanagement.CreateUserRoleRequest;
import dk.velberel.bnet.models.usermanagement.RoleUserModel;
import dk.velberel.bnet.models.usermanagement.TranslatedUserRoleTypeModel;
import dk.velberel.bnet.repositories.helpers.LoadingResourceHelperKt;
import dk.velberel.bnet.repositories.helpers.RequestResponseResource;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class UserRoleAccessRepository implements IUserRoleAccessRepository {

    private VolleyFeedHandles volleyFeedHandles;
    /**
     * Created when the class loads. The public constructor still allows more instances, and each
     * one makes its own VolleyFeedHandles.
     */
    private static final IUserRoleAccessRepository ourInstance = new UserRoleAccessRepository();

    public static IUserRoleAccessRepository getInstance() {
        return ourInstance;
    }

    public UserRoleAccessRepository() {
        volleyFeedHandles = new VolleyFeedHandles();
    }

    @Override
    public LiveData<RequestResponseResource<String>> attachRoleUserRelationToChild(AddAdditionalRelationToUserRequest roleUserRequest) {
        // Not declared final, yet captured by the anonymous listener. Java allows this because the
        // variable is never reassigned.
        MutableLiveData<RequestResponseResource<String>> mutableLiveData = LoadingResourceHelperKt.getLoadingLiveData(null);
        volleyFeedHandles.postRoleRelationToUser(roleUserRequest, new NetworkListener<String>() {
            @Override
            public void onError(String message, int code) {
                // The error keeps the message and code, and the data is null. Each method below
                // follows the same pattern.
                RequestResponseResource<String> response = RequestResponseResource.Companion.error(message, null, code);
                mutableLiveData.setValue(response);
            }

            @Override
            public void acceptResponse(String data) {
                RequestResponseResource<String> response = RequestResponseResource.Companion.success(data, 200);
                mutableLiveData.setValue(response);
            }
        });
        return mutableLiveData;
    }

    @Override
    public LiveData<RequestResponseResource<String>> createUserRoleWithRelationToChildUser(CreateUserRoleRequest userRoleRequest) {
        MutableLiveData<RequestResponseResource<String>> mutableLiveData = LoadingResourceHelperKt.getLoadingLiveData(null);
        volleyFeedHandles.postUserRole(userRoleRequest, new NetworkListener<String>() {
            @Override
            public void onError(String message, int code) {
                RequestResponseResource<String> response = RequestResponseResource.Companion.error(message, null, code);
                mutableLiveData.setValue(response);
            }

            @Override
            public void acceptResponse(String data) {
                RequestResponseResource<String> response = RequestResponseResource.Companion.success(data, 200);
                mutableLiveData.setValue(response);
            }
        });
        return mutableLiveData;
    }

    @Override
    public LiveData<RequestResponseResource<String>> endUserRole(int userIdObject, int targetIdObject, String roleCode) {
        MutableLiveData<RequestResponseResource<String>> mutableLiveData = LoadingResourceHelperKt.getLoadingLiveData(null);
        volleyFeedHandles.putEndUserRole(userIdObject, targetIdObject, roleCode, new NetworkListener<JSONObject>() {
            @Override
            public void onError(String message, int code) {
                RequestResponseResource<String> response = RequestResponseResource.Companion.error(message, null, code);
                mutableLiveData.setValue(response);
            }

            @Override
            public void acceptResponse(JSONObject data) {
                // A null reply still counts as success, with an empty string as its data. A reply
                // of {} yields the text "{}".
                String dataAsString = "";
                if (data != null) {
                    dataAsString = data.toString();
                }
                RequestResponseResource<String> response = RequestResponseResource.Companion.success(dataAsString, 200);
                mutableLiveData.setValue(response);
            }
        });
        return mutableLiveData;
    }

    @Override
    public LiveData<RequestResponseResource<List<TranslatedUserRoleTypeModel>>> getAvailableUserRoles() {
        MutableLiveData<RequestResponseResource<List<TranslatedUserRoleTypeModel>>> mutableLiveData = LoadingResourceHelperKt.getLoadingLiveData(null);
        volleyFeedHandles.getAvailableUserRoles(new NetworkListener<TranslatedUserRoleTypeModel[]>() {
            @Override
            public void onError(String message, int code) {
                RequestResponseResource<List<TranslatedUserRoleTypeModel>> response =
                        RequestResponseResource.Companion.error(message, null, code);
                mutableLiveData.setValue(response);
            }

            @Override
            public void acceptResponse(TranslatedUserRoleTypeModel[] data) {
                // Only a non-null array produces a success. With null, no new value is set and
                // observers keep seeing the loading state.
                if (data != null) {
                    RequestResponseResource<List<TranslatedUserRoleTypeModel>> response =
                            RequestResponseResource.Companion.success(Arrays.asList(data), 200);
                    mutableLiveData.setValue(response);
                }
            }
        });
        return mutableLiveData;
    }

    @Override
    public LiveData<RequestResponseResource<List<RoleUserModel>>> getChildCreatedRolesByChildId(int childIdObject) {
        MutableLiveData<RequestResponseResource<List<RoleUserModel>>> mutableLiveData = LoadingResourceHelperKt.getLoadingLiveData(null);
        volleyFeedHandles.getChildCreatedRoles(childIdObject, new NetworkListener<RoleUserModel[]>() {
            @Override
            public void onError(String message, int code) {
                RequestResponseResource<List<RoleUserModel>> response =
                        RequestResponseResource.Companion.error(message, null, code);
                mutableLiveData.setValue(response);
            }

            @Override
            public void acceptResponse(RoleUserModel[] data) {
                // The same null rule applies: a null array leaves the value at loading.
                if (data != null) {
                    List<RoleUserModel> modelList = Arrays.asList(data);
                    RequestResponseResource<List<RoleUserModel>> response =
                            RequestResponseResource.Companion.success(modelList,200);
                    mutableLiveData.setValue(response);
                }
            }
        });
        return mutableLiveData;
    }

    @Override
    public LiveData<RequestResponseResource<List<RoleUserModel>>> getExistingRoleUsersByProxyId(int proxyIdObject) {
        MutableLiveData<RequestResponseResource<List<RoleUserModel>>> mutableLiveData = LoadingResourceHelperKt.getLoadingLiveData(null);
        volleyFeedHandles.getExistingUserRoles(proxyIdObject, new NetworkListener<RoleUserModel[]>() {
            @Override
            public void onError(String message, int code) {
                RequestResponseResource<List<RoleUserModel>> response =
                        RequestResponseResource.Companion.error(message, null, code);
                mutableLiveData.setValue(response);
            }

            @Override
            public void acceptResponse(RoleUserModel[] data) {
                // Wraps the reply array directly as a fixed-size list, with no copy made.
                List<RoleUserModel> modelList = Arrays.asList(data);
                RequestResponseResource<List<RoleUserModel>> response =
                        RequestResponseResource.Companion.success(modelList,200);
                mutableLiveData.setValue(response);
            }
        });
        return mutableLiveData;
    }

    @Override
    public LiveData<RequestResponseResource<List<BasicRoleUserModel>>> getSuggestedAccessRoleUsers(int proxyIdObject, int childIdToExclude) {
        MutableLiveData<RequestResponseResource<List<BasicRoleUserModel>>> mutableLiveData = LoadingResourceHelperKt.getLoadingLiveData(null);
        volleyFeedHandles.getSuggestedAccessRoleUsers(proxyIdObject, childIdToExclude, new NetworkListener<BasicRoleUserModel[]>() {
            @Override
            public void onError(String message, int code) {
                RequestResponseResource<List<BasicRoleUserModel>> response =
                        RequestResponseResource.Companion.error(message, null, code);
                mutableLiveData.setValue(response);
            }

            @Override
            public void acceptResponse(BasicRoleUserModel[] data) {
                // The list is backed by the reply array, the same as in the other list-returning
                // calls.
                List<BasicRoleUserModel> modelList = Arrays.asList(data);
                RequestResponseResource<List<BasicRoleUserModel>> response =
                        RequestResponseResource.Companion.success(modelList,200);
                mutableLiveData.setValue(response);
            }
        });
        return mutableLiveData;
    }
}
