/*
 * Plain int constants grouped into nine runs named by letter and digit suffix, five with the Lower
 * prefix and four without. Each value is a literal, so each field is a compile-time constant that
 * javac copies into every class using it; a changed value reaches callers only once they are
 * recompiled. Within each run the values rise strictly, and the runs interleave without
 * overlapping, so no two constants share a value.
 */
package app.res;

/** Resource id constants. */
public final class ResourceIds {

    /**
     * First value of the unsuffixed Lower run, which climbs to 2131296450 at resIdLowerZ; the next
     * value up in the whole class is resIdA at 2131296451.
     */
    public final static int resIdLowerA = 2131296339;
    /**
     * Values skip freely: resIdLowerA to resIdLowerB is 2131296355 - 2131296339 = 16, while
     * resIdLowerB to resIdLowerC is only 1, so no constant can be derived from its neighbour by
     * adding a fixed step.
     */
    public final static int resIdLowerB = 2131296355;
    public final static int resIdLowerC = 2131296356;
    public final static int resIdLowerD = 2131296358;
    public final static int resIdLowerE = 2131296360;
    public final static int resIdLowerF = 2131296361;
    public final static int resIdLowerG = 2131296362;
    public final static int resIdLowerH = 2131296364;
    public final static int resIdLowerI = 2131296365;
    public final static int resIdLowerJ = 2131296366;
    public final static int resIdLowerK = 2131296373;
    public final static int resIdLowerL = 2131296378;
    public final static int resIdLowerM = 2131296379;
    public final static int resIdLowerN = 2131296380;
    public final static int resIdLowerO = 2131296381;
    public final static int resIdLowerP = 2131296382;
    public final static int resIdLowerQ = 2131296383;
    /**
     * Another skip, 2131296400 - 2131296383 = 17, after resIdLowerQ.
     */
    public final static int resIdLowerR = 2131296400;
    public final static int resIdLowerS = 2131296415;
    public final static int resIdLowerT = 2131296416;
    public final static int resIdLowerU = 2131296434;
    public final static int resIdLowerV = 2131296435;
    public final static int resIdLowerW = 2131296440;
    public final static int resIdLowerX = 2131296448;
    public final static int resIdLowerY = 2131296449;
    public final static int resIdLowerZ = 2131296450;

    /**
     * Lower run 0 starts just above the unsuffixed capital run, whose last value resIdZ is
     * 2131296529, and ends at 2131296670, one below resIdA0 at 2131296671.
     */
    public final static int resIdLowerA0 = 2131296541;
    public final static int resIdLowerB0 = 2131296542;
    public final static int resIdLowerC0 = 2131296543;
    public final static int resIdLowerD0 = 2131296544;
    public final static int resIdLowerE0 = 2131296545;
    public final static int resIdLowerF0 = 2131296546;
    /**
     * Widest step in this run: 2131296605 - 2131296546 = 59.
     */
    public final static int resIdLowerG0 = 2131296605;
    public final static int resIdLowerH0 = 2131296606;
    public final static int resIdLowerI0 = 2131296607;
    public final static int resIdLowerJ0 = 2131296608;
    public final static int resIdLowerK0 = 2131296609;
    public final static int resIdLowerL0 = 2131296610;
    public final static int resIdLowerM0 = 2131296611;
    public final static int resIdLowerN0 = 2131296617;
    public final static int resIdLowerO0 = 2131296627;
    public final static int resIdLowerP0 = 2131296641;
    public final static int resIdLowerQ0 = 2131296643;
    public final static int resIdLowerR0 = 2131296660;
    public final static int resIdLowerS0 = 2131296661;
    public final static int resIdLowerT0 = 2131296662;
    public final static int resIdLowerU0 = 2131296663;
    public final static int resIdLowerV0 = 2131296664;
    public final static int resIdLowerW0 = 2131296665;
    public final static int resIdLowerX0 = 2131296667;
    public final static int resIdLowerY0 = 2131296668;
    public final static int resIdLowerZ0 = 2131296670;

    /**
     * Lower run 1 opens at 2131296762, three above resIdZ0 at 2131296759, and ends at resIdLowerZ1
     * 2131296789, two below resIdA1.
     */
    public final static int resIdLowerA1 = 2131296762;
    public final static int resIdLowerB1 = 2131296763;
    public final static int resIdLowerC1 = 2131296765;
    public final static int resIdLowerD1 = 2131296766;
    public final static int resIdLowerE1 = 2131296767;
    public final static int resIdLowerF1 = 2131296768;
    public final static int resIdLowerG1 = 2131296769;
    public final static int resIdLowerH1 = 2131296770;
    public final static int resIdLowerI1 = 2131296771;
    public final static int resIdLowerJ1 = 2131296772;
    public final static int resIdLowerK1 = 2131296773;
    public final static int resIdLowerL1 = 2131296774;
    public final static int resIdLowerM1 = 2131296775;
    public final static int resIdLowerN1 = 2131296776;
    public final static int resIdLowerO1 = 2131296777;
    public final static int resIdLowerP1 = 2131296778;
    public final static int resIdLowerQ1 = 2131296779;
    public final static int resIdLowerR1 = 2131296780;
    public final static int resIdLowerS1 = 2131296781;
    /**
     * Here the step is 2: 2131296783 follows 2131296781, so 2131296782 is not among these
     * constants.
     */
    public final static int resIdLowerT1 = 2131296783;
    public final static int resIdLowerU1 = 2131296784;
    public final static int resIdLowerV1 = 2131296785;
    public final static int resIdLowerW1 = 2131296786;
    public final static int resIdLowerX1 = 2131296787;
    public final static int resIdLowerY1 = 2131296788;
    public final static int resIdLowerZ1 = 2131296789;

    /**
     * Lower run 2 spans 2131296880 to 2131296944; resIdA2 at 2131296945 picks up at the very next
     * integer.
     */
    public final static int resIdLowerA2 = 2131296880;
    public final static int resIdLowerB2 = 2131296883;
    public final static int resIdLowerC2 = 2131296885;
    public final static int resIdLowerD2 = 2131296886;
    public final static int resIdLowerE2 = 2131296887;
    public final static int resIdLowerF2 = 2131296888;
    public final static int resIdLowerG2 = 2131296889;
    public final static int resIdLowerH2 = 2131296902;
    public final static int resIdLowerI2 = 2131296903;
    public final static int resIdLowerJ2 = 2131296912;
    public final static int resIdLowerK2 = 2131296922;
    public final static int resIdLowerL2 = 2131296929;
    public final static int resIdLowerM2 = 2131296930;
    public final static int resIdLowerN2 = 2131296931;
    public final static int resIdLowerO2 = 2131296933;
    public final static int resIdLowerP2 = 2131296934;
    public final static int resIdLowerQ2 = 2131296935;
    public final static int resIdLowerR2 = 2131296936;
    public final static int resIdLowerS2 = 2131296937;
    public final static int resIdLowerT2 = 2131296938;
    public final static int resIdLowerU2 = 2131296939;
    public final static int resIdLowerV2 = 2131296940;
    public final static int resIdLowerW2 = 2131296941;
    public final static int resIdLowerX2 = 2131296942;
    public final static int resIdLowerY2 = 2131296943;
    public final static int resIdLowerZ2 = 2131296944;

    /**
     * Lower run 3 stops at R3, so it holds 18 constants instead of 26; its first value 2131297071
     * is one above resIdZ2, and its last, resIdLowerR3 at 2131297150, is the largest value in the
     * class.
     */
    public final static int resIdLowerA3 = 2131297071;
    public final static int resIdLowerB3 = 2131297072;
    public final static int resIdLowerC3 = 2131297073;
    public final static int resIdLowerD3 = 2131297074;
    public final static int resIdLowerE3 = 2131297075;
    public final static int resIdLowerF3 = 2131297076;
    public final static int resIdLowerG3 = 2131297078;
    public final static int resIdLowerH3 = 2131297104;
    public final static int resIdLowerI3 = 2131297106;
    public final static int resIdLowerJ3 = 2131297112;
    public final static int resIdLowerK3 = 2131297124;
    public final static int resIdLowerL3 = 2131297125;
    public final static int resIdLowerM3 = 2131297126;
    public final static int resIdLowerN3 = 2131297127;
    public final static int resIdLowerO3 = 2131297147;
    public final static int resIdLowerP3 = 2131297148;
    public final static int resIdLowerQ3 = 2131297149;
    public final static int resIdLowerR3 = 2131297150;

    /**
     * The unsuffixed capital run, 2131296451 to 2131296529, lies between the unsuffixed Lower run
     * and Lower run 0 in value, yet it is declared after all Lower runs, so declaration order does
     * not match value order.
     */
    public final static int resIdA = 2131296451;
    public final static int resIdB = 2131296452;
    public final static int resIdC = 2131296453;
    public final static int resIdD = 2131296467;
    public final static int resIdE = 2131296491;
    public final static int resIdF = 2131296492;
    public final static int resIdG = 2131296493;
    public final static int resIdH = 2131296494;
    public final static int resIdI = 2131296496;
    public final static int resIdJ = 2131296498;
    public final static int resIdK = 2131296499;
    public final static int resIdL = 2131296500;
    public final static int resIdM = 2131296501;
    public final static int resIdN = 2131296502;
    public final static int resIdO = 2131296503;
    public final static int resIdP = 2131296504;
    public final static int resIdQ = 2131296505;
    public final static int resIdR = 2131296506;
    public final static int resIdS = 2131296507;
    public final static int resIdT = 2131296508;
    public final static int resIdU = 2131296518;
    public final static int resIdV = 2131296519;
    public final static int resIdW = 2131296520;
    public final static int resIdX = 2131296521;
    public final static int resIdY = 2131296522;
    /**
     * Jump of 7 from resIdY at 2131296522.
     */
    public final static int resIdZ = 2131296529;

    /**
     * Capital run 0 spans 2131296671 to 2131296759 and fits between Lower runs 0 and 1.
     */
    public final static int resIdA0 = 2131296671;
    public final static int resIdB0 = 2131296672;
    public final static int resIdC0 = 2131296673;
    public final static int resIdD0 = 2131296674;
    public final static int resIdE0 = 2131296675;
    public final static int resIdF0 = 2131296676;
    public final static int resIdG0 = 2131296688;
    public final static int resIdH0 = 2131296693;
    public final static int resIdI0 = 2131296702;
    public final static int resIdJ0 = 2131296707;
    public final static int resIdK0 = 2131296708;
    public final static int resIdL0 = 2131296709;
    public final static int resIdM0 = 2131296710;
    public final static int resIdN0 = 2131296714;
    public final static int resIdO0 = 2131296718;
    /**
     * Widest step in this run: 2131296740 - 2131296718 = 22.
     */
    public final static int resIdP0 = 2131296740;
    public final static int resIdQ0 = 2131296748;
    public final static int resIdR0 = 2131296751;
    public final static int resIdS0 = 2131296752;
    public final static int resIdT0 = 2131296753;
    public final static int resIdU0 = 2131296754;
    public final static int resIdV0 = 2131296755;
    public final static int resIdW0 = 2131296756;
    public final static int resIdX0 = 2131296757;
    public final static int resIdY0 = 2131296758;
    public final static int resIdZ0 = 2131296759;

    /**
     * Capital run 1 spans 2131296791 to 2131296873; its last step, from resIdY1 at 2131296841 to
     * resIdZ1, is 32, the widest in the run.
     */
    public final static int resIdA1 = 2131296791;
    public final static int resIdB1 = 2131296792;
    public final static int resIdC1 = 2131296793;
    public final static int resIdD1 = 2131296794;
    public final static int resIdE1 = 2131296795;
    public final static int resIdF1 = 2131296796;
    public final static int resIdG1 = 2131296797;
    public final static int resIdH1 = 2131296798;
    public final static int resIdI1 = 2131296799;
    public final static int resIdJ1 = 2131296800;
    public final static int resIdK1 = 2131296823;
    public final static int resIdL1 = 2131296825;
    public final static int resIdM1 = 2131296826;
    public final static int resIdN1 = 2131296827;
    public final static int resIdO1 = 2131296828;
    public final static int resIdP1 = 2131296829;
    public final static int resIdQ1 = 2131296830;
    public final static int resIdR1 = 2131296831;
    public final static int resIdS1 = 2131296832;
    public final static int resIdT1 = 2131296833;
    public final static int resIdU1 = 2131296834;
    public final static int resIdV1 = 2131296835;
    public final static int resIdW1 = 2131296836;
    public final static int resIdX1 = 2131296840;
    public final static int resIdY1 = 2131296841;
    public final static int resIdZ1 = 2131296873;

    /**
     * Capital run 2 spans 2131296945 to 2131297070 and is the last block in value order before
     * Lower run 3.
     */
    public final static int resIdA2 = 2131296945;
    public final static int resIdB2 = 2131296946;
    public final static int resIdC2 = 2131296949;
    public final static int resIdD2 = 2131296961;
    public final static int resIdE2 = 2131296968;
    public final static int resIdF2 = 2131296979;
    public final static int resIdG2 = 2131296995;
    public final static int resIdH2 = 2131296996;
    public final static int resIdI2 = 2131297003;
    public final static int resIdJ2 = 2131297004;
    public final static int resIdK2 = 2131297005;
    public final static int resIdL2 = 2131297006;
    public final static int resIdM2 = 2131297007;
    public final static int resIdN2 = 2131297008;
    public final static int resIdO2 = 2131297009;
    public final static int resIdP2 = 2131297010;
    public final static int resIdQ2 = 2131297013;
    public final static int resIdR2 = 2131297014;
    public final static int resIdS2 = 2131297016;
    public final static int resIdT2 = 2131297017;
    public final static int resIdU2 = 2131297018;
    public final static int resIdV2 = 2131297019;
    /**
     * 2131297055 - 2131297019 = 36, the widest step in this run.
     */
    public final static int resIdW2 = 2131297055;
    public final static int resIdX2 = 2131297057;
    public final static int resIdY2 = 2131297058;
    /**
     * Since all values differ, any set of these constants can serve together as case labels of one
     * switch without a duplicate-label error.
     */
    public final static int resIdZ2 = 2131297070;
}
