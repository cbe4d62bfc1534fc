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


    LoginType(String typeName, int typeVal) {
        this.typeName = typeName;
        this.typeValue = typeVal;
    }

    public static LoginType getLoginTypeByTypeName(String value){
        for (LoginType frequency : LoginType.values()) {
            if (frequency.getTypeName().equals(value)) {
                return frequency;
            }
        }
        return LoginType.NOT_LOGIN;
    }

    public static LoginType getLoginTypeByValue(int val){
        for (LoginType frequency : LoginType.values()) {
            if (frequency.getTypeValue()==(val)) {
                return frequency;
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
