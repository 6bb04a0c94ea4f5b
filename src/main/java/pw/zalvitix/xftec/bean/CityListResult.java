/*
 * Adds a list of city name Strings as body to code and msg.
 */
package pw.zalvitix.xftec.bean;

import java.util.ArrayList;

/**
 * 城市
 *
 */
public class CityListResult extends BaseResult {
    private static final long serialVersionUID = 1L;
    public ArrayList<String> body;
}
