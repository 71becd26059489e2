/*
 * Callbacks for the body or error message of a web call.
 */
package com.bm.customer.interfaces;

public interface IWebService {
    void processResponse(String response,int mStatusCode,String requestFor);
    void processErrorResponse(String response,String requestFor);
}
