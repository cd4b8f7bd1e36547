select count(*) as n from Gadget where Name like ?
