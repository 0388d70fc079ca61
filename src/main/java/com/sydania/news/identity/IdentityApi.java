package com.sydania.news.identity;

import com.sydania.news.identity.model.IdentifyRequest;

import g.a.n;

/**
 * IdentifyRequest serves as both the argument and the reply; IdentityClient's callers read only
 * its id.
 */
public interface IdentityApi {
    @n(a = "/identify")
    g.c_2<IdentifyRequest> identify(@g.a.a_2 IdentifyRequest identifyRequest);
}
