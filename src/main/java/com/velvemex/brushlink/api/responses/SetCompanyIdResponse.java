/*
 * Reply to setting a company id, returning the company name string.
 */
package com.velvemex.brushlink.api.responses;

public class SetCompanyIdResponse extends AbstractResponse {

    public String companyName;

}
