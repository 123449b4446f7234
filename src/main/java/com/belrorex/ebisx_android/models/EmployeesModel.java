/*
 * Holds one employee record built from 63 positional constructor arguments: names, pay figures,
 * contact and address, department and position, identifier and contribution fields named sss, phic
 * and hdmf, ten deduction and ten income slots, and bank details. Only five getters exist (unique
 * id, first and last name, image location and id number), so the other fields are reachable only
 * from code in the same package through their package-private names. No value is checked or
 * converted; numbers are boxed Doubles and dates are strings.
 */
package com.belrorex.ebisx_android.models;

public class EmployeesModel {
    /**
     * The only primitive number, so it cannot be null, unlike every Double field below.
     */
    int unique_id;
    String firstname;
    String middlename;
    String lastname;
    /**
     * rate and daily are stored independently; neither is derived from the other here.
     */
    Double rate;
    Double daily;
    String address;
    String phone;
    String mobile;
    String status;
    String department;
    String image_location;
    String position;
    Double commission_rate;
    String commission_type;
    /**
     * sss_ee, sss_er and sss_ecc, like the other Double fields, accept null; code that unboxes
     * them to double must check first or it throws NullPointerException.
     */
    Double sss_ee;
    Double sss_er;
    Double sss_ecc;
    Double phic_ee;
    String employment_status;
    String date_hired;
    /**
     * phic_er is not next to phic_ee in the field or argument order: employment_status and
     * date_hired sit between them, which is easy to miss when writing a constructor call.
     */
    Double phic_er;
    Double hdmf_ee;
    Double hdmf_er;
    Double wtax;
    /**
     * tin and the sss, phic and hdmf ids are strings, so leading zeros and separators survive as
     * given.
     */
    String tin;
    String sss_id;
    String phic_id;
    String hdmf_id;
    String pay_type;
    String emp_group;
    String id_number;
    Double allowance;
    String deduction_type;
    /**
     * quota and quota_factor are strings, not numbers, so any arithmetic on them needs a parse
     * first.
     */
    String quota;
    String quota_factor;
    String branch;
    String city_address;
    /**
     * date_separated, date_hired and birthdate are unparsed strings; an empty or null value is
     * stored as it is.
     */
    String date_separated;
    String costcenter;
    /**
     * deduction1 through deduction10 take argument positions 41 to 50, right after costcenter.
     */
    Double deduction1;
    Double deduction2;
    Double deduction3;
    Double deduction4;
    Double deduction5;
    Double deduction6;
    Double deduction7;
    Double deduction8;
    Double deduction9;
    Double deduction10;
    String birthdate;
    /**
     * income1 through income10 take positions 52 to 61, after birthdate at 51, so birthdate splits
     * the two blocks of ten.
     */
    Double income1;
    Double income2;
    Double income3;
    Double income4;
    Double income5;
    Double income6;
    Double income7;
    Double income8;
    Double income9;
    Double income10;
    String account_number;
    String bank;

    /**
     * With 63 arguments, many of them String and many Double, a shifted argument usually still
     * compiles and lands in the wrong field; this class offers no named or builder form, so the
     * field list above is the reference for the order.
     */
    public EmployeesModel(int unique_id,
                          String firstname,
                          String middlename,
                          String lastname,
                          Double rate,
                          Double daily,
                          String address,
                          String phone,
                          String mobile,
                          String status,
                          String department,
                          String image_location,
                          String position,
                          Double commission_rate,
                          String commission_type,
                          Double sss_ee,
                          Double sss_er,
                          Double sss_ecc,
                          Double phic_ee,
                          String employment_status,
                          String date_hired,
                          Double phic_er,
                          Double hdmf_ee,
                          Double hdmf_er,
                          Double wtax,
                          String tin,
                          String sss_id,
                          String phic_id,
                          String hdmf_id,
                          String pay_type,
                          String emp_group,
                          String id_number,
                          Double allowance,
                          String deduction_type,
                          String quota,
                          String quota_factor,
                          String branch,
                          String city_address,
                          String date_separated,
                          String costcenter,
                          Double deduction1,
                          Double deduction2,
                          Double deduction3,
                          Double deduction4,
                          Double deduction5,
                          Double deduction6,
                          Double deduction7,
                          Double deduction8,
                          Double deduction9,
                          Double deduction10,
                          String birthdate,
                          Double income1,
                          Double income2,
                          Double income3,
                          Double income4,
                          Double income5,
                          Double income6,
                          Double income7,
                          Double income8,
                          Double income9,
                          Double income10,
                          String account_number,
                          String bank) {
        this.unique_id = unique_id;
        this.firstname = firstname;
        this.middlename = middlename;
        this.lastname = lastname;
        this.rate = rate;
        this.daily = daily;
        this.address = address;
        this.phone = phone;
        this.mobile = mobile;
        this.status = status;
        this.department = department;
        this.image_location = image_location;
        this.position = position;
        this.commission_rate = commission_rate;
        this.commission_type = commission_type;
        this.sss_ee = sss_ee;
        this.sss_er = sss_er;
        this.sss_ecc = sss_ecc;
        this.phic_ee = phic_ee;
        this.employment_status = employment_status;
        this.date_hired = date_hired;
        this.phic_er = phic_er;
        this.hdmf_ee = hdmf_ee;
        this.hdmf_er = hdmf_er;
        this.wtax = wtax;
        this.tin = tin;
        this.sss_id = sss_id;
        this.phic_id = phic_id;
        this.hdmf_id = hdmf_id;
        this.pay_type = pay_type;
        this.emp_group = emp_group;
        this.id_number = id_number;
        this.allowance = allowance;
        this.deduction_type = deduction_type;
        this.quota = quota;
        this.quota_factor = quota_factor;
        this.branch = branch;
        this.city_address = city_address;
        this.date_separated = date_separated;
        this.costcenter = costcenter;
        this.deduction1 = deduction1;
        this.deduction2 = deduction2;
        this.deduction3 = deduction3;
        this.deduction4 = deduction4;
        this.deduction5 = deduction5;
        this.deduction6 = deduction6;
        this.deduction7 = deduction7;
        this.deduction8 = deduction8;
        this.deduction9 = deduction9;
        this.deduction10 = deduction10;
        this.birthdate = birthdate;
        this.income1 = income1;
        this.income2 = income2;
        this.income3 = income3;
        this.income4 = income4;
        this.income5 = income5;
        this.income6 = income6;
        this.income7 = income7;
        this.income8 = income8;
        this.income9 = income9;
        this.income10 = income10;
        this.account_number = account_number;
        this.bank = bank;
    }

    /**
     * unique_id comes back as an int; getId_number returns a separate String identifier.
     */
    public int getUnique_id(){ return unique_id; }
    public String getFirstname(){ return firstname; }
    public String getLastname(){ return lastname; }

    public String getImage_location(){ return image_location; }

    public String getId_number(){ return id_number; }
}
