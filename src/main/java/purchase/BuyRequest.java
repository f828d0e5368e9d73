package purchase;

import java.io.Serializable;

/**
 * What the purchase sheet hands to the buy request of a paid post: all values as the server
 * takes them, as strings.
 */
public class BuyRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    /** "2" pay by card, "1" pay with huochai (the in-app coins), "0" sent without the sheet. */
    public String buyType = "0";
    /** Id of the post (or record) being bought. */
    public String rid;
    /** Id of the paid item inside it. */
    public String buyRid;
    /** "1" to buy anonymously. */
    public String anonymous = "0";
    /** "1" when the payee is the buyer himself. */
    public String selfFlag = "0";
    /** Prediction type of the bought content, when there is one. */
    public String predictType;
}
