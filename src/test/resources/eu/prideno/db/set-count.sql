update Gadget set Count = ? where Name = ?;
update Gadget set Count = Count + 1 where Name = ?;
