/*
 * Maps each login method to a text name and an integer code, with two lookups that scan every
 * constant in declaration order and fall back to NOT_LOGIN when nothing matches.
 */
package ai.infinity.game.api.bean.user;

public enum LoginType {

    NOT_LOGIN("not login",0),
    GUEST("guest",1),
    TOTOK("totok",2),
    GOOGLE("google",3),
    FACEBOOK("facebook",4),
    TWITTER("twitter",5),
    HUAWEI("huawei",6),
    BOTIM("botim",7);


    private String typeName;
    private int typeValue;


    LoginType(String typeName, int typeValue) {
        this.typeName = typeName;
        this.typeValue = typeValue;
    }

    public static LoginType getLoginTypeByTypeName(String typeName){
        for (LoginType loginType : LoginType.values()) {
            // The comparison calls equals on the constant's own name, so a null argument simply
            // matches nothing and yields NOT_LOGIN.
            if (loginType.getTypeName().equals(typeName)) {
                return loginType;
            }
        }
        return LoginType.NOT_LOGIN;
    }

    public static LoginType getLoginTypeByValue(int typeValue){
        for (LoginType loginType : LoginType.values()) {
            if (loginType.getTypeValue() == typeValue) {
                return loginType;
            }
        }
        return LoginType.NOT_LOGIN;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getTypeValue() {
        return typeValue;
    }
}
