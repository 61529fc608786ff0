/*
 * Holds this flavor's application type and authorities values, which AppContext copies into
 * GlobalVariable at startup.
 */
package com.dalravex.assistance.commom;

import com.dalravex.assistance.GlobalVariable;

public class ProductFlavorData {

    public static int applicationType =  GlobalVariable.communityZytType;//应用类别
    public static String authorities = GlobalVariable.authoritiesSgai;

}
