package ai.infinity.game.api.bean.user;

/**
 * The logged-in user. A login fills userId, accessToken, thirdUid and thirdType; the user info
 * request fills the profile fields instead and leaves accessToken null. age and gender are kept as
 * the strings the server sent. thirdType is a login type code from "1" (guest) to "7" (botim), as
 * in LoginType.
 */
public class TGUserInfo {
    public String userId;
    public String accessToken;
    public String thirdUid;
    public String nickname;
    public String photoUrl;
    public String age;
    public String gender;
    public String thirdType;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getThirdUid() {
        return thirdUid;
    }

    public void setThirdUid(String thirdUid) {
        this.thirdUid = thirdUid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getThirdType() {
        return thirdType;
    }

    public void setThirdType(String thirdType) {
        this.thirdType = thirdType;
    }
}
