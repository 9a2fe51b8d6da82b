/*
 * Serializable pair holding one PetInfo in the field pat and one MemberInfo, each returned and
 * replaced by reference without null checks.
 */
package com.fensarel.pet.bean;

import java.io.Serializable;

public class CePingzgInfo implements Serializable {
    private PetInfo pat;
    private MemberInfo member;

    public PetInfo getPat() {
        return pat;
    }

    public void setPat(PetInfo pat) {
        this.pat = pat;
    }

    public MemberInfo getMember() {
        return member;
    }

    public void setMember(MemberInfo member) {
        this.member = member;
    }
}
